/*
 * Implements IEnterpriseQuotaService over the quota database selected through DBSwitcher.QUOTA,
 * using the helpers of EnterpriseOperator. Each paged search (by chapter, quick, or by field)
 * builds a select SQL and a count SQL with the same filter, and runs them through buildPageQuery.
 * It then passes the page's row list to dealQuotaAdjustAndQuotaContents, so each quota carries its
 * adjustments, contents and materials before it is returned. queryByField builds its WHERE clause
 * from decideField, getMatchNameByMatchType and resetKeyArrByMatchType, and binds every key piece
 * as a parameter. The quick and field search SQL come from overridable methods, so subclasses can
 * change columns or order and still reuse the clause building.
 */
package com.drametia.enterprise.service.impl;

import com.drametia.atom.service.inf.IEnterpriseQuotaService;
import com.drametia.atom.transfer.enterpriselisting.model.EnterpriseContentDataModel;
import com.drametia.atom.transfer.enterpriselisting.model.EnterpriseQuotaDataModel;
import com.drametia.atom.transfer.listing.model.MaterialDataModel;
import com.drametia.hyplat.model.IRequestPage;
import com.drametia.hyplat.model.IResponseDataNPage;
import com.drametia.hyplat.model.impl.ResponseDataNPage;
import com.drametia.mole.query.h2.impl.DBSwitcher;
import com.drametia.mole.query.h2.impl.Tools;
import com.drametia.support.tools.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 定额操作类
 */
public class EnterpriseQuotaOperator extends EnterpriseOperator implements IEnterpriseQuotaService {

	public DBSwitcher getSwithcer() {
		return DBSwitcher.QUOTA;
	}

	public String getQuotaDBAccessID(String dbCode) {
		return super.getDBAccessID(dbCode);
	}

	/**
	 * 按章节查询定额明细
	 */
	@Override
	public IResponseDataNPage queryList(String dbCode, String chapterCode, IRequestPage requestPage) {
		if (StringUtil.isStringEmptyOrNull(chapterCode)) {
			// An empty chapter gives null, not an empty page.
			return null;
		}
		// The prefix match on chaptercode includes every sub-chapter; rows sort by chapter, then
		// by shorter SCODE first. The count SQL must keep the same filter, so the total matches
		// the rows.
		String searchSql = "select CODE as innerCode,SCODE as number,name ,unit,EXPR as qtyStr,WORKCONTENT, chaptercode as sectionCode, price,CALCRULE,LCODE ,SOURCE,SYSDBKEY  from quota where chaptercode like ?order by chaptercode, length(SCODE) asc";
		String countSql = "select count(*) from quota where chaptercode like ?";
		String queryValue = chapterCode + '%';
		IResponseDataNPage dataNPage = this.buildPageQuery(EnterpriseQuotaDataModel.class, searchSql, countSql).query(requestPage, queryValue);
		if (dataNPage == null) {
			return null;
		}
		Object data = dataNPage.getData();
		// Enrichment runs only when the page data is a List, and the cast assumes the page is a
		// ResponseDataNPage.
		if (data instanceof List) {
			List<EnterpriseQuotaDataModel> quotas = (List<EnterpriseQuotaDataModel>) data;
			this.dealQuotaAdjustAndQuotaContents(quotas, dbCode);
			// 增加quotaAdjust和quotaContent
			((ResponseDataNPage) dataNPage).setData(quotas);
		}
		return dataNPage;
	}

	public String getWorkName(String dbCode, String quotaCode) {
		// The lookup is by inner code (CODE), not SCODE; it gives null when no row matches.
		String sql = "select WORKCONTENT  from quota where CODE = ?";
		EnterpriseQuotaDataModel quota = this.query(EnterpriseQuotaDataModel.class, sql, new Object[] { quotaCode});
		if(quota == null) {
			return null;
		}
		return quota.getWorkContent();
	}

	/**
	 * 快速查询
	 */
	@Override
	public IResponseDataNPage quickQuery(String dbCode, String key, IRequestPage requestPage) {
		String searchSql = this.quickQuerySql();
		String countSql = "select count(*) from quota where\tSCODE like ? or name like ? ";
		// For example, key "a" is escaped and bound as "%a%" to both the SCODE and the name
		// placeholders.
		String queryValue = "%" + Tools.escapeSqlStr(key) + "%";
		IResponseDataNPage dataNPage = this.buildPageQuery(EnterpriseQuotaDataModel.class, searchSql, countSql).query(requestPage, queryValue, queryValue);
		if (dataNPage == null) {
			return null;
		}
		Object data = dataNPage.getData();
		if (data instanceof List) {
			List<EnterpriseQuotaDataModel> quotas = (List<EnterpriseQuotaDataModel>) data;
			this.dealQuotaAdjustAndQuotaContents(quotas, dbCode);
			// 增加quotaAdjust和quotaContent
			((ResponseDataNPage) dataNPage).setData(quotas);
		}
		return dataNPage;
	}

	/**
	 * 快速查询的SQL
	 */
	protected String quickQuerySql() {
		// Must keep exactly two placeholders, SCODE first and name second, because quickQuery
		// binds two values in that order.
		return "select CODE as innerCode,SCODE as number,name ,unit,EXPR as qtyStr,WORKCONTENT, chaptercode as sectionCode, CALCRULE,LCODE ,SOURCE,SYSDBKEY  from quota where SCODE like ? or name like ?order by chaptercode, length(SCODE) asc";
	}

	@Override
	public IResponseDataNPage queryBySingleField(String dbCode, String key, String fieldName, int matchType, IRequestPage requestPage) {
		return this.queryByField(dbCode, key, fieldName, matchType, requestPage);
	}

	@Override
	public IResponseDataNPage queryByAllField(String dbCode, String key, int matchType, IRequestPage requestPage) {
		// A null field name makes decideField search both SCODE and name.
		return this.queryByField(dbCode, key, null, matchType, requestPage);
	}

	@Override
	public int queryLocation(String dbCode, String chapterCode, String code) {
		// Gives -1 for an empty chapter or code, and also when the count fails.
		if (StringUtil.hasEmpty(chapterCode,code)) {
			return -1;
		}
		// The count is the number of quotas in the chapter prefix whose CODE sorts before the
		// given code: codes "A1", "A2", "A3" with code "A3" give 2.
		String countSql = "select count(*) from quota where chaptercode like ? and code < ? ";
		int count = -1;
		try {
			count = this.count(countSql, chapterCode + "%", code);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	protected IResponseDataNPage queryByField(String dbCode, String key, String fieldName, int matchType, IRequestPage requestPage) {
		if (StringUtil.isStringEmptyOrNull(key)) {
			return null;
		}
		// Trimming first keeps mode 1 from turning a leading or trailing space into an extra "%".
		String[] splitKeyArr = this.resetKeyArrByMatchType(matchType, key.trim());
		String matchName = this.getMatchNameByMatchType(matchType);
		StringBuilder startsql = new StringBuilder();
		String searchSql = this.queryByFieldSql();
		startsql.append(searchSql);
		StringBuilder wheresql = new StringBuilder();
		wheresql.append(" where ");
		// 值都以参数绑定
		List<Object> params = new ArrayList<Object>();
		String[] fields = this.decideField(fieldName);
		// For example, a null field, matchType 3 and key "a b" give "SCODE like ? and SCODE like ?
		// or name like ? and name like ?" with params [%a%, %b%, %a%, %b%]. Because AND binds
		// before OR, one column must contain every piece.
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i];
			if (i > 0) {
				wheresql.append(" or ");
			}
			for (int j = 0; j < splitKeyArr.length; j++) {
				if (j > 0) {
					wheresql.append(" and ");
				}
				wheresql.append(field).append(' ').append(matchName).append(' ').append('?');
				params.add(splitKeyArr[j]);
			}
		}
		startsql.append(wheresql.toString()).append(this.queryByFieldOrderSql());
		// The count reuses the same WHERE text, so the same params fit both queries.
		String countSql = "select count(*) from quota " + wheresql.toString();
		IResponseDataNPage dataNPage = this.buildPageQuery(EnterpriseQuotaDataModel.class, startsql.toString(), countSql).query(requestPage, params.toArray());
		if (dataNPage == null) {
			return null;
		}
		Object data = dataNPage.getData();
		if (data instanceof List) {
			List<EnterpriseQuotaDataModel> quotas = (List<EnterpriseQuotaDataModel>) data;
			this.dealQuotaAdjustAndQuotaContents(quotas, dbCode);
			// 增加quotaAdjust和quotaContent
			((ResponseDataNPage) dataNPage).setData(quotas);
		}
		return dataNPage;
	}

	/**
	 * Appended after the WHERE clause, so it must begin with a space.
	 */
	protected String queryByFieldOrderSql() {
		return " order by chaptercode, length(SCODE) asc";
	}

	/**
	 * Followed directly by the WHERE clause, which begins with its own space.
	 */
	protected String queryByFieldSql() {
		return "select CODE as innerCode,SCODE as number,name ,unit,EXPR as qtyStr,WORKCONTENT, chaptercode as sectionCode, CALCRULE,LCODE ,SOURCE,SYSDBKEY  from quota ";
	}

	@Override
	public List<EnterpriseContentDataModel> getContents(String qno) {
		return super.getContents(qno);
	}

	@Override
	public List<MaterialDataModel> getMaterials(String mno) {
		return super.getMaterials(mno);
	}

}
