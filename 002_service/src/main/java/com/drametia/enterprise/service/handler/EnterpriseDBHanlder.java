/*
 * Keeps per-enterprise lists of database file configurations in two maps, and builds H2 connection
 * configurations and service proxies for them. One map holds the usable configurations and the
 * other holds all of them, chosen by the canUse flag. The constructor reads the static
 * serviceStrategy field of ServiceFactory by reflection and keeps its ConnectionManager only when
 * that strategy is a LocalServiceStrategy. Lookups by enterprise name store an empty list on a
 * miss, so later additions to that list show up in getAllConfigs. genCommonDBFileConfig turns a
 * listing configuration into a connection configuration only when its database file exists, and
 * connectFile hands such configurations to a ConnectionManager.
 */
package com.drametia.enterprise.service.handler;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.enterprise.service.model.EnterpriseDBFileConfig;
import com.drametia.mole.query.comm.ConnectionManager;
import com.drametia.mole.query.comm.LocalServiceStrategy;
import com.drametia.mole.query.conf.CommonDBFileConfig;
import com.drametia.mole.query.h2.impl.CommonOperator;
import com.drametia.mole.query.h2.proxy.CommonServiceProxy;
import com.drametia.support.tools.ClassUtil;
import com.drametia.support.tools.CollectionUtil;
import com.drametia.support.tools.FileUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterpriseDBHanlder {
	/**
	 * Keyed by enterprise name; chosen when canUse is true.
	 */
	protected Map<String, List<EnterpriseDBFileConfig>> dbconfigMaps = new HashMap<String, List<EnterpriseDBFileConfig>>();
	/**
	 * Keyed by enterprise name; chosen when canUse is false.
	 */
	protected Map<String, List<EnterpriseDBFileConfig>> allConfigMaps = new HashMap<String, List<EnterpriseDBFileConfig>>();
	/**
	 * Stays null when ServiceFactory's strategy is not a LocalServiceStrategy.
	 */
	protected ConnectionManager connectionManager;

	public EnterpriseDBHanlder() {
		// The null target reads the field as a static field of ServiceFactory.
		Object oService = ClassUtil.getFieldValue(ServiceFactory.class, "serviceStrategy", null);
		if (!(oService instanceof LocalServiceStrategy)) {
			return;
		}
		LocalServiceStrategy serviceStrategy = (LocalServiceStrategy) oService;
		this.connectionManager = serviceStrategy.getConnectionManager();
	}

	/**
	 * 根据企业名称获取对应的所有配置文件
	 * 
	 * @param enterpriseName 企业名称
	 * @param canUse 为true时只取可用的配置
	 */
	public List<EnterpriseDBFileConfig> getAllConfigsByEnterpriseName(String enterpriseName, boolean canUse) {
		return canUse ? getAllConfigsByEnterpriseName(this.dbconfigMaps, enterpriseName)
				: getAllConfigsByEnterpriseName(this.allConfigMaps, enterpriseName);
	}

	private List<EnterpriseDBFileConfig> getAllConfigsByEnterpriseName(
			Map<String, List<EnterpriseDBFileConfig>> allConfigMaps, String enterpriseName) {
		if (!CollectionUtil.isMapEmpty(allConfigMaps) && allConfigMaps.containsKey(enterpriseName)) {
			return allConfigMaps.get(enterpriseName);
		}
		// On a miss the new empty list is stored under the name, so repeated calls return the same
		// list instance that callers may fill.
		ArrayList<EnterpriseDBFileConfig> arrayList = new ArrayList<EnterpriseDBFileConfig>();
		allConfigMaps.put(enterpriseName, arrayList);
		return arrayList;
	}

	public List<EnterpriseDBFileConfig> getAllConfigs(boolean canUse) {
		return canUse ? getAllConfigs(this.dbconfigMaps) : getAllConfigs(this.allConfigMaps);
	}

	private List<EnterpriseDBFileConfig> getAllConfigs(Map<String, List<EnterpriseDBFileConfig>> allConfigMaps) {
		// A new list is returned each time, so adding to it does not change either map; lists are
		// appended in HashMap iteration order, which is not fixed.
		List<EnterpriseDBFileConfig> allConfigs = new ArrayList<EnterpriseDBFileConfig>();
		if (CollectionUtil.isMapEmpty(allConfigMaps)) {
			return allConfigs;
		}
		for (Map.Entry<String, List<EnterpriseDBFileConfig>> map : allConfigMaps.entrySet()) {
			List<EnterpriseDBFileConfig> value = map.getValue();
			if (CollectionUtil.isEmpty(value)) {
				continue;
			}
			allConfigs.addAll(value);
		}
		return allConfigs;
	}

	/**
	 * 将配置文件逐个加入连接管理器
	 */
	protected void connectFile(List<CommonDBFileConfig> dbConfigs, ConnectionManager connectionManager) {
		// 判空
		if (CollectionUtil.isEmpty(dbConfigs)) {
			return;
		}
		for (CommonDBFileConfig config : dbConfigs) {
			connectionManager.addConfigToMap(config);
		}
	}

	public CommonDBFileConfig genCommonDBFileConfig(EnterpriseDBFileConfig listingConfig, String listingFolder) {
		String suffix = ".h2.db";
		String dbName = listingConfig.getDBKey();
		// 判断db文件是否存在
		if (!FileUtil.fileExist(new File(listingFolder, dbName + suffix))) {
			return null;
		}
		CommonDBFileConfig config = new CommonDBFileConfig();
		config.setDBKey(listingConfig.getFullDBName());
		config.setType(listingConfig.getType());
		config.setPath(new File(listingFolder, dbName).getPath());
		return config;
	}

	protected <T> T proxyImpl(ConnectionManager connectionManager, Class<T> klass, CommonOperator proxySer) {
		// The proxy implements only klass, and each call goes through CommonServiceProxy with the
		// given manager and operator.
		return (T) Proxy.newProxyInstance(klass.getClassLoader(), new Class[] { klass}, new CommonServiceProxy(connectionManager, proxySer));
	}

}
