// Stand-in for the platform's file helpers: only the members this project calls.
package com.drametia.support.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

	public static boolean fileExist(File file) {
		return file != null && file.exists();
	}

	public static boolean fileExist(String path) {
		return path != null && fileExist(new File(path));
	}

	/** Copies a file, making the target's folders; false when it fails. */
	public static boolean copyFile(File src, File dest) {
		try {
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Copies a file or a whole folder; false when it fails. */
	public static boolean fileCopy(String src, String dest) {
		File from = new File(src);
		File to = new File(dest);
		if (!from.isDirectory()) {
			return from.exists() && copyFile(from, to);
		}
		to.mkdirs();
		File[] children = from.listFiles();
		if (children != null) {
			for (File child : children) {
				if (!fileCopy(child.getPath(), new File(to, child.getName()).getPath())) {
					return false;
				}
			}
		}
		return true;
	}

	public static void deleteFolder(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		file.delete();
	}

	/** Joins a root address and a path with one slash between them. */
	public static String buildURL(String root, String path) {
		if (root == null || root.isEmpty()) {
			return path;
		}
		if (path == null || path.isEmpty()) {
			return root;
		}
		return root.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
	}
}
