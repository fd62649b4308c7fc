// Stand-in for the platform's service factory: hands out the services registered with java.util.ServiceLoader.
package com.drametia.atom.comm;

import com.drametia.mole.query.comm.LocalServiceStrategy;

public class ServiceFactory {

	private static LocalServiceStrategy serviceStrategy = new LocalServiceStrategy();

	/** The registered implementation of klass, or null when nothing is registered. */
	public static <T> T createService(Class<T> klass) {
		return serviceStrategy.createService(klass);
	}
}
