/*
 * Maps space models onto files in the local cache and keeps each cached file's sync record.
 * synLocal derives a model's local and server change flags by comparing the file's MD5 with the
 * recorded and current server hashes. Actions stamp a record with genSynFile after an upload, and
 * refetchYunFileMolde gives a fresh server model bound to the same cache location.
 */
package com.drametia.enterprise.space.action;

import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceSynData;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.OrbServiceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * The local cache of the space: a model's copy lives at the cache root plus its local path, with
 * its sync record beside it.
 */
public class EnterpriseSpaceFileUtil {

	public static File getLocalFile(BaseSpaceModel model) {
		return new File(WorkTZManager.getManager().getEnterpriseSpaceTmpPath(), model.getLocalPath());
	}

	/**
	 * With a cached copy, localModify tells whether the copy differs from the version recorded (the
	 * server's when nothing is recorded) and serverModify whether the server moved on from it.
	 */
	public static EnterpriseSpaceFileModel synLocal(EnterpriseSpaceFileModel model, boolean flag) {
		// Both flags start false, so a model without a cached file reports no change.
		model.setLocalModify(false);
		model.setServerModify(false);
		File file = getLocalFile(model);
		if (!file.isFile()) {
			return model;
		}
		EnterpriseSpaceSynData synData = EnterpriseSpaceSynData.load(EnterpriseSpaceSynData.buildSynFilePath(file.getPath(), file.getName()));
		String synHash = synData == null ? null : synData.getHash();
		// Worked case: record h1, server h2. A copy hashing to h1 gives localModify false and
		// serverModify true; any other content gives localModify true. With neither a record nor a
		// server hash, the comparison with null makes localModify true.
		model.setLocalModify(!md5(file).equalsIgnoreCase(synHash == null ? model.getHash() : synHash));
		model.setServerModify(synHash != null && !synHash.equalsIgnoreCase(model.getHash()));
		return model;
	}

	/**
	 * The server's current model of the file, placed where the given one is, or null when the
	 * server no longer has it.
	 */
	public static EnterpriseSpaceFileModel refetchYunFileMolde(EnterpriseSpaceFileModel model) {
		EnterpriseSpaceFileModel yunModel = OrbServiceManager.findFileByName(model);
		if (yunModel == null) {
			return null;
		}
		// Parent and local path are carried over so getLocalFile resolves the fresh model to the
		// same cached file.
		yunModel.setParent(model.getParent());
		yunModel.setLocalPath(model.getLocalPath());
		return yunModel;
	}

	/**
	 * Records that the cached file now holds the server version with this hash.
	 */
	public static void genSynFile(File file, String hash) {
		EnterpriseSpaceSynData synData = new EnterpriseSpaceSynData();
		synData.setcTime(file.lastModified());
		synData.setHash(hash);
		EnterpriseSpaceSynData.save(EnterpriseSpaceSynData.buildSynFilePath(file.getPath(), file.getName()), synData);
	}

	/**
	 * MD5 in lower-case hex, the form of the server's hash; "" when the file cannot be read.
	 */
	public static String md5(File file) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
		} catch (IOException | NoSuchAlgorithmException e) {
			return "";
		}
	}
}
