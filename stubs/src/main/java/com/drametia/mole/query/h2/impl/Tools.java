// Stand-in for the platform's SQL helpers: only the members this project calls.
package com.drametia.mole.query.h2.impl;

public class Tools {

	/** Escapes the LIKE wildcards \ % _ with a backslash, H2's default LIKE escape. */
	public static String escapeSqlStr(String str) {
		return str.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
}
