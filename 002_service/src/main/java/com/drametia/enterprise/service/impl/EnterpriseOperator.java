/*
 * Abstract base for queries against an enterprise quota/listing H2 database: chapters, quotas,
 * adjustments, contents and materials, plus helpers that turn a search field and match type into
 * columns, an operator and patterns. dealQuotaAdjustAndQuotaContents is the enrichment step: for
 * each quota it loads adjustments through getAdjusts and contents through getContents, then
 * attaches one local material to each content that has no material database key. getMaterials
 * follows bcpcontent rows for materials flagged hasContent, calling itself for each referenced
 * material, so nested materials load as deep as those links go. isEnterListingQuota is a protected
 * hook that subclasses can override.
 */
package com.drametia.enterprise.service.impl;

import com.drametia.atom.cost.extend.chapter.ChapterManager;
import com.drametia.atom.transfer.enterpriselisting.model.EnterpriseAdjustDataModel;
import com.drametia.atom.transfer.enterpriselisting.model.EnterpriseContentDataModel;
import com.drametia.atom.transfer.enterpriselisting.model.EnterpriseQuotaDataModel;
import com.drametia.atom.transfer.listing.model.Chapter;
import com.drametia.atom.transfer.listing.model.ContentDataModel;
import com.drametia.atom.transfer.listing.model.MaterialDataModel;
import com.drametia.mole.query.h2.impl.CommonOperator;
import com.drametia.mole.query.h2.impl.Tools;
import com.drametia.support.tools.CollectionUtil;
import com.drametia.support.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class EnterpriseOperator extends CommonOperator {

	/**
	 * 获取access的ID号码
	 */
	public String getDBAccessID(String dbCode) {
		String sql = "select ID from ACCESS ";
		return queryStringr(sql);
	}

	public List<Chapter> queryChapters(String dbCode, String parentCode) {
		ChapterManager chapterManager = ChapterManager.getInstance();
		// A null or empty parent yields the root chapters, whose code length is the next length
		// after 0.
		if (StringUtil.isStringEmptyOrNull(parentCode)) {
			return queryRootChapter(chapterManager);
		}
		// Children are codes that are exactly the next level long and start with the parent; for
		// example, if the next length after 2 were 4, parent "01" would match "0103" but not "01"
		// or "010301".
		int nextLength = chapterManager.getNextLengthOfListing(parentCode.length());
		String sql = "select code as chapterCode,name as chaptername from chapter where length(code)=? and code like ?";
		return queryList(Chapter.class, sql, new Object[] { nextLength, parentCode + "%"});
	}

	private List<Chapter> queryRootChapter(ChapterManager chapterManager) {
		int nextLength = chapterManager.getNextLengthOfListing(0);
		String sql = "select code as chapterCode,name as chapterName from chapter where length(code)=?";
		return queryList(Chapter.class, sql, new Object[] { nextLength });
	}

	/**
	 * 为每条定额加载调整项、含量及对应材料
	 */
	public void dealQuotaAdjustAndQuotaContents(List<EnterpriseQuotaDataModel> quotas, String dbCode) {
		if (CollectionUtil.isEmpty(quotas)) {
			return;
		}
		for (EnterpriseQuotaDataModel eQuota : quotas) {
			// This replaces the spec that getQuotas loaded from SYSDBKEY with the given dbCode.
			eQuota.setSpec(dbCode);
			eQuota.setEnterListingQuota(isEnterListingQuota());
			// The inner code (CODE column) is the key that Adjust.QCODE and content.QCODE refer
			// to.
			String qno = eQuota.getInnerCode();
			List<EnterpriseAdjustDataModel> qAdjusts = (List<EnterpriseAdjustDataModel>) getAdjusts(dbCode, qno,
					EnterpriseAdjustDataModel.class);
			eQuota.setAdjustDataModels(qAdjusts);
			// quota content 级别
			List<EnterpriseContentDataModel> contents = getContents(qno);
			eQuota.setContentModels(contents);
			if (CollectionUtil.isEmpty(contents)) {
				continue;
			}
			for (EnterpriseContentDataModel content : contents) {
				String mateDBCode = content.getMateDBCode();
				// Contents that carry a material database key get no local Material lookup.
				if (!StringUtil.isStringEmptyOrNull(mateDBCode)) {
					continue;
				}
				// When several Material rows share the code, only the first is kept.
				List<MaterialDataModel> materials = getMaterials(content.getMaterialCode());
				if (CollectionUtil.isEmpty(materials)) {
					continue;
				}
				// 塞一条进去
				content.setMaterialDataModel(materials.get(0));
			}
		}
	}

	protected boolean isEnterListingQuota() {
		// Default for every quota loaded here; subclasses may return true.
		return false;
	}

	public List<EnterpriseQuotaDataModel> getQuotas(String dbCode, String lNo) {
		// Quotas of one listing code, in SORT order.
		String sql = "select SCODE as number,CODE as innerCode, name ,unit,EXPR as qtyStr,SYSDBKEY as spec from quota where LCODE =? order by SORT";
		return queryList(EnterpriseQuotaDataModel.class, sql, new Object[] { lNo });
	}

	public List<EnterpriseContentDataModel> getContents(String qno) {
		String sql = "select MCODE as materialCode,"
				+ "EXPR as qty,"
				// qty是实际用量，乘扣宁转化率
				+ " nCalcPercent as calcPercent,"
				// ncalcpercent表示是否按系统设定的扣宁转化算量，1是按，0不按
				+ "rcjType as rcjtCode,"
				+ "SYSDBKEY as mateDBCode"
				+ " from content where QCODE=? order by SORT";
		List<EnterpriseContentDataModel> contents = queryList(EnterpriseContentDataModel.class, sql,
				new Object[] { qno });
		if (!CollectionUtil.isEmpty(contents)) {
			// 将calcPercent取反
			for (EnterpriseContentDataModel eMode : contents) {
				// After this, the model's flag is the opposite of the value mapped from
				// nCalcPercent; null or empty results are returned unchanged.
				eMode.setCalcPercent(!eMode.isCalcPercent());
			}
			return contents;
		}

		return contents;
	}

	public List<MaterialDataModel> getMaterials(String mno) {
		String sql = "select CODE as number,SCODE as mateNumber,name,unit,spec,RCJType as RCJType,BPrice as price,price as afterTaxPrice, BPrice as beforeTaxPrice from Material where CODE=?";
		// 有hasContent列时一并查出
		if (findColumn("Material", "hasContent")) {
			sql = "select CODE as number,SCODE as mateNumber,name,unit,spec,RCJType as RCJType,BPrice as price,price as afterTaxPrice,HASCONTENT, BPrice as beforeTaxPrice from Material where CODE=?";
		}
		List<MaterialDataModel> mates = queryList(MaterialDataModel.class, sql, new Object[] { mno });
		// Loads the bcpcontent children of each material, which can recurse back into
		// getMaterials.
		dealContentList(mates);
		return mates;
	}

	/**
	 * 为带含量的材料加载bcpcontent中的含量及材料
	 */
	private void dealContentList(List<MaterialDataModel> mates) {
		if (CollectionUtil.isEmpty(mates)) {
			return;
		}
		// Databases without a bcpcontent table get no nested contents.
		if (!findTable("bcpcontent")) {
			return;
		}
		// mno is read into both materialCode and mateMaterialCode.
		String sql = "select mno as materialCode, mno as mateMaterialCode, RCJTYPE as rcjtCode, Qty from bcpcontent where No=?";
		for (MaterialDataModel materialDataModel : mates) {
			//构件级别才加载
			if(!materialDataModel.isHasContent()){
				continue;
			}
			List<ContentDataModel> contentList = queryList(ContentDataModel.class, sql,
					new Object[] { materialDataModel.getNumber() });
			if (!CollectionUtil.isEmpty(contentList)) {
				materialDataModel.setContentDataModelList(contentList);
			}
			for (ContentDataModel contentDataModel : contentList) {
				// Recursive: a child material flagged hasContent loads its own bcpcontent rows in
				// turn.
				List<MaterialDataModel> materials = getMaterials(contentDataModel.getMaterialCode());
				if (CollectionUtil.isEmpty(materials)) {
					continue;
				}
				// 塞一条进去
				contentDataModel.setMaterialDataModel(materials.get(0));
			}
		}
	}

	public List<?> getAdjusts(String dbCode, String qno, Class<?> type) {
		String sql = "select name,expr,input,type,DISPATQUOTA from Adjust where QCODE=? order by QCODE";
		// The type argument chooses the row model, so one query serves different adjustment
		// classes.
		return queryList(type, sql, new Object[] { qno });
	}

	/**
	 * 根据字段名决定要查询的列
	 */
	protected String[] decideField(String fieldName) {
		// "编号" (number) searches SCODE only, "名称" (name) searches name only, and any other value,
		// including null, searches both.
		if ("编号".equals(fieldName)) {
			return new String[] { "SCODE"};
		}
		if ("名称".equals(fieldName)) {
			return new String[] { "name"};
		}
		return new String[] { "SCODE","name"};
	}

	/**
	 * 匹配类型2为精确匹配，其余为模糊匹配
	 */
	protected String getMatchNameByMatchType(int matchType) {
		// For example, matchType 2 gives "=", while 1, 3 or any other value gives "like".
		return matchType == 2 ? "=" : "like";
	}

	/**
	 * 按匹配类型拆分并转义查询关键字
	 */
	protected String[] resetKeyArrByMatchType(int matchType, String key) {
		// Mode 1 turns spaces into wildcards and appends one, so plain "a b" becomes "a%b%". Mode
		// 2 keeps the key as it is for an exact match. Other modes split on single spaces, drop
		// pieces that are empty after escaping, and wrap each piece, so "a b" becomes ["%a%",
		// "%b%"].
		switch (matchType) {
			case 1:
				return new String[] { Tools.escapeSqlStr(key).replace(' ', '%') + '%'};
			case 2:
				// Left unescaped because it is compared with "=", where LIKE wildcards have no
				// meaning.
				return new String[] { key};
			default:
				// Splitting on single spaces leaves empty pieces wherever spaces repeat.
				String[] splitArr = key.split(" ");
				List<String> res = new ArrayList<String>();
				for (String split : splitArr) {
					String sql = Tools.escapeSqlStr(split);
					if (!StringUtil.isStringEmptyOrNull(sql)) {
						res.add('%' + sql + '%');
					}
				}
				return res.toArray(new String[0]);
		}
	}
}
