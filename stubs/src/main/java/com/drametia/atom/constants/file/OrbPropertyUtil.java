// Stand-in for the platform's ORB settings: the root path comes from the system property "orb.root.path".
package com.drametia.atom.constants.file;

public class OrbPropertyUtil {

	private static final OrbPropertyUtil MAIN_INSTANCE = new OrbPropertyUtil();

	public static OrbPropertyUtil getMainInstance() {
		return MAIN_INSTANCE;
	}

	public String getOrb_root_path() {
		return System.getProperty("orb.root.path", "http://127.0.0.1:18080");
	}
}
