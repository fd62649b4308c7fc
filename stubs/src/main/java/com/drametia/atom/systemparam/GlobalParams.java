// Stand-in for the platform's global parameters: the JVM's system properties (e.g. orbLoginTimeOut, in minutes).
package com.drametia.atom.systemparam;

import java.util.Properties;

public class GlobalParams {

	public static Properties getParams() {
		return System.getProperties();
	}
}
