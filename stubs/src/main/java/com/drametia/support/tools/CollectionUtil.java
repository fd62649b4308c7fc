// Stand-in for the platform's collection helpers: only the members this project calls.
package com.drametia.support.tools;

import java.util.Collection;
import java.util.Map;

public class CollectionUtil {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isMapEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}
}
