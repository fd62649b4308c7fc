// Stand-in for the platform's project file extension constants.
package com.drametia.atom.constants.file;

public class FileExtension {

	public static final String FILE_EXTENSION = ".mqd";

	public static String getFileFilter() {
		return "*" + FILE_EXTENSION;
	}

	public static String getFileFilterName() {
		return "工程文件(*" + FILE_EXTENSION + ")";
	}
}
