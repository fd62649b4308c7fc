// Stand-in for the platform's database file config: the key a database is known by, its type and its path without suffix.
package com.drametia.mole.query.conf;

public class CommonDBFileConfig {

	private String DBKey;

	private String type;

	private String path;

	public String getDBKey() {
		return DBKey;
	}

	public void setDBKey(String dBKey) {
		DBKey = dBKey;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
