// Stand-in for the platform's page request bean.
package com.drametia.hyplat.model.impl;

import com.drametia.hyplat.model.IRequestPage;

public class RequestPage implements IRequestPage {

	private final int pageNo;

	private final int pageSize;

	public RequestPage(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	@Override
	public int getPageNo() {
		return pageNo;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}
}
