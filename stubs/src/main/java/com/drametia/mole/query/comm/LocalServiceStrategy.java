// Stand-in for the platform's local service strategy: finds implementations with java.util.ServiceLoader.
package com.drametia.mole.query.comm;

import com.drametia.mole.query.h2.impl.CommonOperator;
import com.drametia.mole.query.h2.proxy.CommonServiceProxy;

import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.ServiceLoader;

public class LocalServiceStrategy {

	private final ConnectionManager connectionManager = new ConnectionManager();

	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/** A CommonOperator is handed out behind a proxy that runs each call on the database named by its first argument. */
	@SuppressWarnings("unchecked")
	public <T> T createService(Class<T> klass) {
		Iterator<T> it = ServiceLoader.load(klass).iterator();
		T service = it.hasNext() ? it.next() : null;
		if (service instanceof CommonOperator) {
			return (T) Proxy.newProxyInstance(klass.getClassLoader(), new Class[] { klass },
					new CommonServiceProxy(connectionManager, (CommonOperator) service));
		}
		return service;
	}
}
