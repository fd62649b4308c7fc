// Stand-in for the platform's number helpers: only the members this project calls.
package com.drametia.support.tools;

public class NumberUtil {

	public static boolean isDouble(String str) {
		if (str == null) {
			return false;
		}
		try {
			Double.parseDouble(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
