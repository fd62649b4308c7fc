// Stand-in for the platform's string helpers: only the members this project calls.
package com.drametia.support.tools;

import java.util.List;

public class StringUtil {

	public static boolean isStringEmptyOrNull(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean hasEmpty(String... strs) {
		for (String str : strs) {
			if (isStringEmptyOrNull(str)) {
				return true;
			}
		}
		return false;
	}

	public static boolean sameStr(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String join(List<String> list, String separator) {
		return list == null ? "" : String.join(separator, list);
	}
}
