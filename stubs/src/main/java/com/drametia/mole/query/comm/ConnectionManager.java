// Stand-in for the platform's connection manager: H2 1.4.200 page-store files (<path>.h2.db) keyed by DB key.
package com.drametia.mole.query.comm;

import com.drametia.mole.query.conf.CommonDBFileConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionManager {

	private final Map<String, CommonDBFileConfig> configs = new ConcurrentHashMap<String, CommonDBFileConfig>();

	public void addConfigToMap(CommonDBFileConfig config) {
		configs.put(config.getDBKey(), config);
	}

	/** A new connection to the database registered under dbKey; the caller closes it. */
	public Connection getConnection(String dbKey) throws SQLException {
		CommonDBFileConfig config = dbKey == null ? null : configs.get(dbKey);
		if (config == null) {
			throw new SQLException("No database registered under " + dbKey);
		}
		String url = "jdbc:h2:" + new File(config.getPath()).getAbsolutePath() + ";MV_STORE=FALSE;IFEXISTS=TRUE";
		return DriverManager.getConnection(url, "sa", "");
	}
}
