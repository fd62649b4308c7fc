/*
 * Plain bean for one enterprise database: its file key, its registered code, and a free type
 * string that the tests always set to quota.
 */
package com.drametia.enterprise.service.model;

/**
 * 企业库配置：DBKey是库文件名（不含.h2.db），fullDBName是注册到连接管理器的库编码
 */
public class EnterpriseDBFileConfig {
	private String DBKey;
	private String fullDBName;
	private String type;

	public String getDBKey() {
		return DBKey;
	}

	public void setDBKey(String dBKey) {
		DBKey = dBKey;
	}

	public String getFullDBName() {
		return fullDBName;
	}

	public void setFullDBName(String fullDBName) {
		this.fullDBName = fullDBName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
