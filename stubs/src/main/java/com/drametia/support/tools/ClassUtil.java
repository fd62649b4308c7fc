// Stand-in for the platform's reflection helpers: only the members this project calls.
package com.drametia.support.tools;

import java.lang.reflect.Field;

public class ClassUtil {

	/** The value of a declared field of klass on target (null for a static field), or null when it can't be read. */
	public static Object getFieldValue(Class<?> klass, String fieldName, Object target) {
		try {
			Field field = klass.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
