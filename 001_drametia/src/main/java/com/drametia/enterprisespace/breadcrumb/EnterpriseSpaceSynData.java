/*
 * Holds a cached file's sync record and reads or writes it as UTF-8 JSON in a dot-prefixed file
 * beside the cached file.
 */
package com.drametia.enterprisespace.breadcrumb;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Sync record kept beside a cached file: when it was written and the server hash of the version
 * the cache holds. Saved as JSON in a hidden file that the listings never show.
 */
public class EnterpriseSpaceSynData {
	private long cTime;
	private String hash;

	public long getcTime() {
		return cTime;
	}

	public void setcTime(long cTime) {
		this.cTime = cTime;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * For "d/a.mqd" the record is "d/.a.mqd.syn".
	 */
	public static String buildSynFilePath(String path, String name) {
		// A path without a parent folder gives a record name relative to the working directory.
		return new File(new File(path).getParentFile(), "." + name + ".syn").getPath();
	}

	public static void save(String synFilePath, EnterpriseSpaceSynData synData) {
		try {
			// Overwrites any earlier record; write errors are printed and not thrown, so callers
			// cannot tell that a save failed.
			Files.write(new File(synFilePath).toPath(), JSON.toJSONString(synData).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null when there is no record or it cannot be read.
	 */
	public static EnterpriseSpaceSynData load(String synFilePath) {
		File file = new File(synFilePath);
		if (!file.isFile()) {
			return null;
		}
		try {
			// A corrupt record reads as no record, so synLocal falls back to the server hash.
			return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), EnterpriseSpaceSynData.class);
		} catch (Exception e) {
			return null;
		}
	}
}
