// Stand-in for the platform's enterprise quota service interface: each call's first argument is the database code.
package com.drametia.atom.service.inf;

import com.drametia.atom.transfer.enterpriselisting.model.EnterpriseQuotaDataModel;
import com.drametia.atom.transfer.listing.model.Chapter;
import com.drametia.hyplat.model.IRequestPage;
import com.drametia.hyplat.model.IResponseDataNPage;

import java.util.List;

public interface IEnterpriseQuotaService {

	IResponseDataNPage quickQuery(String dbCode, String key, IRequestPage requestPage);

	IResponseDataNPage queryList(String dbCode, String chapterCode, IRequestPage requestPage);

	int queryLocation(String dbCode, String chapterCode, String code);

	IResponseDataNPage queryByAllField(String dbCode, String key, int matchType, IRequestPage requestPage);

	IResponseDataNPage queryBySingleField(String dbCode, String key, String fieldName, int matchType, IRequestPage requestPage);

	List<Chapter> queryChapters(String dbCode, String parentCode);

	String getQuotaDBAccessID(String dbCode);

	String getWorkName(String dbCode, String quotaCode);

	List<EnterpriseQuotaDataModel> getQuotas(String dbCode, String lNo);
}
