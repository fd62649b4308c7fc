/*
 * Registers one quota database file from the folder named on the command line, connects it, and
 * then runs several keyword searches with a single SelEnterpriseQuotaSearchHandler, printing each
 * result. run builds the config, connects every usable config and then drives the searches, while
 * print sets the mode, searches with the shared page request and prints each quota with its
 * content materials. The handler is never reset, so each step adds to the settings of the earlier
 * ones.
 */
package com.drametia.example;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.service.inf.IEnterpriseQuotaService;
import com.drametia.atom.transfer.enterpriselisting.model.EnterpriseContentDataModel;
import com.drametia.atom.transfer.enterpriselisting.model.EnterpriseQuotaDataModel;
import com.drametia.atom.transfer.listing.model.Chapter;
import com.drametia.enterprise.service.handler.EnterpriseDBHanlder;
import com.drametia.enterprise.service.handler.SelEnterpriseQuotaSearchHandler;
import com.drametia.enterprise.service.model.EnterpriseDBFileConfig;
import com.drametia.hyplat.model.IRequestPage;
import com.drametia.hyplat.model.IResponseDataNPage;
import com.drametia.hyplat.model.impl.RequestPage;
import com.drametia.mole.query.AbstractSearchHandler.Mode;
import com.drametia.mole.query.conf.CommonDBFileConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 定额库查询示例：参数为库文件夹、库编码（库文件为<库编码>.h2.db）和查询关键字
 */
public class QuotaSearchExample extends EnterpriseDBHanlder {

	public static void main(String[] args) {
		if (args.length < 3) {
			System.out.println("用法: QuotaSearchExample <库文件夹> <库编码> <关键字>");
			return;
		}
		new QuotaSearchExample().run(args[0], args[1], args[2]);
	}

	private void run(String folder, String dbKey, String key) {
		EnterpriseDBFileConfig config = new EnterpriseDBFileConfig();
		config.setDBKey(dbKey);
		// The code given on the command line serves as both the key and the full name.
		config.setFullDBName(dbKey);
		config.setType("quota");
		getAllConfigsByEnterpriseName("示例企业", true).add(config);
		List<CommonDBFileConfig> dbConfigs = new ArrayList<CommonDBFileConfig>();
		// Every usable config is resolved against the folder, not only the one just added. A null
		// result is reported as a missing <key>.h2.db file and ends the run before anything is
		// connected.
		for (EnterpriseDBFileConfig usable : getAllConfigs(true)) {
			CommonDBFileConfig dbConfig = genCommonDBFileConfig(usable, folder);
			if (dbConfig == null) {
				System.out.println("找不到库文件: " + new File(folder, usable.getDBKey() + ".h2.db"));
				return;
			}
			dbConfigs.add(dbConfig);
		}
		// All resolved configs are connected in one call, through the inherited connectionManager,
		// before the first search.
		connectFile(dbConfigs, connectionManager);

		SelEnterpriseQuotaSearchHandler handler = new SelEnterpriseQuotaSearchHandler(dbKey);
		IRequestPage page = new RequestPage(1, 20);
		handler.setKey(key);
		List<EnterpriseQuotaDataModel> found = print("快速查询 " + key, handler, Mode.QUICK, page);
		for (EnterpriseQuotaDataModel quota : found) {
			System.out.println("  定位 " + quota.getNumber() + ": 章节" + quota.getSectionCode() + "内排在第"
					+ (handler.searchLocation(quota.getSectionCode(), quota.getInnerCode()) + 1) + "条");
		}
		// The handler is not reset, so this match type and the key stay in force for the
		// single-field and chapter searches as well.
		handler.setMatchType(3);
		print("全字段查询 " + key, handler, Mode.ALL_FIELD, page);
		handler.setFieldName("名称");
		print("名称查询 " + key, handler, Mode.SINGLE_FIELD, page);
		IEnterpriseQuotaService service = ServiceFactory.createService(IEnterpriseQuotaService.class);
		for (Chapter chapter : service.queryChapters(dbKey, null)) {
			// Each chapter search changes only the chapter code; the key, match type and field
			// name remain from the earlier steps.
			handler.setChapterCode(chapter.getChapterCode());
			print("章节 " + chapter.getChapterCode() + " " + chapter.getChapterName(), handler, Mode.CHAPTER, page);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<EnterpriseQuotaDataModel> print(String title, SelEnterpriseQuotaSearchHandler handler, Mode mode,
			IRequestPage page) {
		// The mode is stored on the shared handler and stays set until print is called again with
		// another mode.
		handler.setMode(mode);
		IResponseDataNPage result = handler.search(page);
		// A null result gives an empty list and a printed total of 0, so the caller can loop over
		// the return value safely.
		List<EnterpriseQuotaDataModel> quotas = result == null ? new ArrayList<EnterpriseQuotaDataModel>()
				: (List<EnterpriseQuotaDataModel>) result.getData();
		System.out.println(title + "：共" + (result == null ? 0 : result.getTotal()) + "条");
		for (EnterpriseQuotaDataModel quota : quotas) {
			// A row reads "  <number> <name> <unit> 章节<section>", followed for each content by " |
			// <material code> x<qty>" and, when a material is linked, its name.
			StringBuilder line = new StringBuilder("  ").append(quota.getNumber()).append(' ').append(quota.getName())
					.append(' ').append(quota.getUnit()).append(" 章节").append(quota.getSectionCode());
			for (EnterpriseContentDataModel content : quota.getContentModels()) {
				line.append(" | ").append(content.getMaterialCode()).append(" x").append(content.getQty());
				if (content.getMaterialDataModel() != null) {
					line.append(' ').append(content.getMaterialDataModel().getName());
				}
			}
			System.out.println(line);
		}
		return quotas;
	}
}
