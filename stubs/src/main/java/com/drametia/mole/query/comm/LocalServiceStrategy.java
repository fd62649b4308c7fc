// Stand-in for the platform's local service strategy: finds implementations with java.util.ServiceLoader.
package com.drametia.mole.query.comm;

import java.util.Iterator;
import java.util.ServiceLoader;

public class LocalServiceStrategy {

	public <T> T createService(Class<T> klass) {
		Iterator<T> it = ServiceLoader.load(klass).iterator();
		return it.hasNext() ? it.next() : null;
	}
}
