// Stand-in for the platform's folder settings: system properties work.catalog and workbench.path, defaults under user.home.
package com.drametia.atom.systemparam;

import java.io.File;

public class SystemPathInfo {

	public static String getDefaultWorkCatalog() {
		return folder("work.catalog", "work");
	}

	public static String getWorkBenchPath() {
		return folder("workbench.path", "workbench");
	}

	private static String folder(String property, String name) {
		File dir = new File(System.getProperty(property,
				new File(new File(System.getProperty("user.home"), "drametia"), name).getPath()));
		dir.mkdirs();
		return dir.getPath();
	}
}
