/*
 * Maps each search mode of AbstractSearchHandler onto one IEnterpriseQuotaService call, passing
 * the current quota database code first. Search key, chapter code, field name and match type come
 * from the base class getters. Changing setQuotaDBCode redirects every later search to another
 * quota database.
 */
package com.drametia.enterprise.service.handler;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.service.inf.IEnterpriseQuotaService;
import com.drametia.hyplat.model.IRequestPage;
import com.drametia.hyplat.model.IResponseDataNPage;
import com.drametia.mole.query.AbstractSearchHandler;

public class SelEnterpriseQuotaSearchHandler extends AbstractSearchHandler {
	/**
	 * Created from ServiceFactory when the handler is built.
	 */
	protected IEnterpriseQuotaService quotaService = ServiceFactory.createService(IEnterpriseQuotaService.class);
	protected String quotaDBCode;

	public SelEnterpriseQuotaSearchHandler(String quotaDBCode) {
		this.quotaDBCode = quotaDBCode;
	}

	public void setQuotaDBCode(String quotaDBCode) {
		this.quotaDBCode = quotaDBCode;
	}

	private String getQuotaDBCode() {
		return quotaDBCode;
	}

	@Override
	protected IResponseDataNPage quickSearch(IRequestPage page) {
		return this.quotaService.quickQuery(getQuotaDBCode(), getKey(), page);
	}

	@Override
	protected IResponseDataNPage searchByChapter(IRequestPage page) {
		return this.quotaService.queryList(getQuotaDBCode(), getChapterCode(), page);
	}

	/**
	 * Chapter and code come from the arguments, not from the base class search state.
	 */
	public int searchLocation(String chapterCode, String code) {
		return this.quotaService.queryLocation(getQuotaDBCode(), chapterCode, code);
	}

	@Override
	protected IResponseDataNPage searchByAllField(IRequestPage page) {
		return this.quotaService.queryByAllField(getQuotaDBCode(), getKey(), getMatchType(), page);
	}

	@Override
	protected IResponseDataNPage searchBySingleField(IRequestPage page) {
		return this.quotaService.queryBySingleField(getQuotaDBCode(), getKey(), getFieldName(), getMatchType(),
				page);
	}
}
