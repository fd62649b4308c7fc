/*
 * Exercises FileSystemService and EnterpriseSpaceService over HTTP against an OrbServer that runs
 * on an OS-chosen port and serves a temporary data folder. The server address reaches the services
 * through the orb.root.path system property, which is cleared once all tests are done. Before each
 * test the data folder is emptied and refilled with project 项目一 and its subfolder 图纸. Tests seed
 * server-side files with put, build upload sources in the per-test work folder with local, and
 * check effects by reading the data folder directly.
 */
package com.drametia.enterprisespace.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.support.http.HttpRuntimeException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import orb.server.OrbServer;

/** FileSystemService and EnterpriseSpaceService against the ORB stand-in, on a free port over a fresh data folder. */
class OrbClientTest {
	/**
	 * Project id, used as the top folder name under the data folder.
	 */
	private static final String P = "项目一";
	/**
	 * The full authority list a folder gets when no permissions entry restricts it.
	 */
	private static final List<String> ALL = List.of("EDIT_FOLDER", "DOWNLOAD_FOLDER");

	/**
	 * Static, so the one server started for the class serves a single folder across all tests.
	 */
	@TempDir
	static Path data;

	private static HttpServer server;

	/**
	 * Per-test folder for upload sources and download targets.
	 */
	@TempDir
	Path work;

	private final FileSystemService fs = new FileSystemService();

	/**
	 * Reset before each test to the project's folder on the server side.
	 */
	private File top;

	@BeforeAll
	static void startServer() throws IOException {
		// Port 0 lets the OS pick a free port; the real port is read back from the server address.
		server = OrbServer.start(0, data.toFile());
		System.setProperty("orb.root.path", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stopServer() {
		// Delay 0 stops at once; clearing the property keeps this port from leaking into other
		// test classes.
		server.stop(0);
		System.clearProperty("orb.root.path");
	}

	@BeforeEach
	void freshProject() throws IOException {
		// Empties the folder rather than replacing it, because the running server keeps serving
		// this same directory.
		FileUtils.cleanDirectory(data.toFile());
		top = new File(data.toFile(), P);
		new File(top, "图纸").mkdirs();
	}

	/**
	 * The id is the path relative to the project folder, the same form the services use for file
	 * ids.
	 */
	private File put(String id, String text) throws IOException {
		File file = new File(top, id);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	private File local(String name, String text) throws IOException {
		File file = work.resolve(name).toFile();
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	private String read(String id) throws IOException {
		return FileUtils.readFileToString(new File(top, id), StandardCharsets.UTF_8);
	}

	private static List<String> names(List<? extends BaseSpaceModel> models) {
		return models.stream().map(BaseSpaceModel::getName).toList();
	}

	@Test
	void listsAFolderWithAndWithoutExtensions() throws IOException {
		File a = put("a.mqd", "abc");
		put("b.txt", "x");
		List<EnterpriseSpaceFileModel> all = fs.getFolderAndFileList(P, null, null);
		// The expected order puts both files before the folder 图纸.
		assertEquals(List.of("a.mqd", "b.txt", "图纸"), names(all));
		EnterpriseSpaceFileModel file = all.get(0);
		assertEquals("a.mqd", file.getId());
		assertFalse(file.isFolder());
		// Size is the byte count: "abc" is 3 bytes in UTF-8.
		assertEquals(3, file.getSize());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", file.getHash());
		// The update time equals the file's modification time in milliseconds.
		assertEquals(a.lastModified(), file.getUpdateTime().getTime());
		assertTrue(all.get(2).isFolder());
		// A folder's business path is its path relative to the project.
		assertEquals("图纸", all.get(2).getBusinessUrlPath());
		// The .mqd filter drops b.txt but keeps the folder, so folders are never filtered by
		// extension.
		assertEquals(List.of("a.mqd", "图纸"), names(fs.getFolderAndFileList(P, null, List.of(".mqd"))));
	}

	@Test
	void listsByNameAndExtension() throws IOException {
		put("图纸/预算一.mqd", "");
		put("图纸/预算二.txt", "");
		put("图纸/结算.mqd", "");
		// Both filters apply: 预算二.txt matches the name but not .mqd, and 结算.mqd has the extension
		// but not the name.
		List<EnterpriseSpaceFileModel> found = fs.getFileListByName(P, "图纸", "预算", List.of(".mqd"));
		assertEquals(List.of("预算一.mqd"), names(found));
		assertEquals("图纸/预算一.mqd", found.get(0).getId());
	}

	@Test
	void findsAFileByNameOrNothing() throws IOException {
		put("图纸/x.mqd", "abc");
		EnterpriseSpaceFileModel x = fs.findFileByName(P, "图纸", "x.mqd");
		assertEquals("图纸/x.mqd", x.getId());
		assertEquals("图纸", x.getBusinessUrlPath());
		// A name that is not found gives null, not an exception.
		assertNull(fs.findFileByName(P, "图纸", "y.mqd"));
	}

	@Test
	void beforeUploadRefusesAFolderNameAndUploadCreatesThenReplaces() throws IOException {
		fs.beforeUploadFile(P, null, "x.mqd");
		// The same pre-check that passes for a new file name throws when the name is an existing
		// folder.
		assertThrows(HttpRuntimeException.class, () -> fs.beforeUploadFile(P, null, "图纸"));
		fs.uploadFile(P, "图纸", local("x.mqd", "一"));
		assertEquals("一", read("图纸/x.mqd"));
		// A second upload under the same name replaces the content instead of failing.
		fs.uploadFile(P, "图纸", local("x.mqd", "二"));
		assertEquals("二", read("图纸/x.mqd"));
	}

	@Test
	void uploadByPathMakesTheFoldersAlongThePath() throws IOException {
		// The missing folders 一层 and 二层 are created under 图纸 on the way.
		fs.uploadFileByPath(P, "图纸", "一层/二层", local("x.mqd", "abc"));
		assertEquals("abc", read("图纸/一层/二层/x.mqd"));
	}

	@Test
	void downloadKeepsBodiesThatAreNotAnError() throws IOException {
		// The bytes include 0, 0xff and a brace, so a body that is not valid text must still
		// arrive byte for byte.
		byte[] bytes = { 0, 1, (byte) 0xff, '{', 'x', 0 };
		Files.write(new File(top, "图纸/a.mqd").toPath(), bytes);
		// A JSON body with code "0" is kept as file content and not read as a server error.
		put("图纸/b.json", "{\"code\":\"0\",\"a\":1}");
		File to = work.resolve("a.mqd").toFile();
		fs.downloadFile(P, "图纸", "图纸/a.mqd", to);
		assertArrayEquals(bytes, Files.readAllBytes(to.toPath()));
		to = work.resolve("b.json").toFile();
		fs.downloadFile(P, "图纸", "图纸/b.json", to);
		assertEquals(read("图纸/b.json"), FileUtils.readFileToString(to, StandardCharsets.UTF_8));
	}

	@Test
	void failedDownloadDeletesThePartialFile() throws IOException {
		// The target already holds old content; after the failure it must be gone, with neither
		// old nor partial bytes left.
		File to = local("x.mqd", "旧的");
		HttpRuntimeException e = assertThrows(HttpRuntimeException.class, () -> fs.downloadFile(P, "图纸", "图纸/x.mqd", to));
		assertEquals("文件不存在: 图纸/x.mqd", e.getDescription());
		assertFalse(to.exists());
	}

	@Test
	void newFolderAndAServerErrorCodeAsHttpRuntimeException() {
		fs.newFolder(P, "图纸", "一层");
		assertTrue(new File(top, "图纸/一层").isDirectory());
		// A duplicate name makes the server answer with an error code, which surfaces as
		// HttpRuntimeException carrying the server's message.
		HttpRuntimeException e = assertThrows(HttpRuntimeException.class, () -> fs.newFolder(P, "图纸", "一层"));
		assertEquals("名称已存在: 一层", e.getDescription());
	}

	@Test
	void renamesAFileAndAFolder() throws IOException {
		put("图纸/a.mqd", "abc");
		fs.renameFolder(P, "图纸", "图纸/a.mqd", "b.mqd");
		// With a null parent the top-level folder is renamed, and the file renamed just before
		// moves with it.
		fs.renameFolder(P, null, "图纸", "施工图");
		assertEquals("abc", read("施工图/b.mqd"));
		assertFalse(new File(top, "图纸").exists());
	}

	@Test
	void deletesAFile() throws IOException {
		File a = put("图纸/a.mqd", "abc");
		fs.deleteFile(P, "图纸", "图纸/a.mqd");
		assertFalse(a.exists());
	}

	@Test
	void deletesAFolderWithItsContent() throws IOException {
		put("图纸/一层/a.mqd", "abc");
		// A non-empty folder is removed together with its nested content.
		fs.deleteFolder(P, null, "图纸");
		assertFalse(new File(top, "图纸").exists());
	}

	@Test
	void authoritiesAreAllUnlessThePermissionsFileDeniesOne() throws IOException {
		assertEquals(ALL, fs.getUserFolderAuthority(P, "图纸"));
		// Entries in the data folder's permissions file map a project/folder path to the
		// authorities that are allowed.
		FileUtils.writeStringToFile(new File(data.toFile(), "permissions.properties"), P + "/图纸=DOWNLOAD_FOLDER\n", StandardCharsets.UTF_8);
		assertEquals(List.of("DOWNLOAD_FOLDER"), fs.getUserFolderAuthority(P, "图纸"));
		// The project root, given as null, is not covered by the 图纸 entry and keeps ALL.
		assertEquals(ALL, fs.getUserFolderAuthority(P, null));
	}

	@Test
	void searchesProjectsByName() {
		new File(data.toFile(), "演示工程").mkdir();
		EnterpriseSpaceService service = new EnterpriseSpaceService();
		// An empty term returns every project folder.
		assertEquals(List.of("演示工程", P), names(service.searchProject("")));
		List<BaseSpaceModel> found = service.searchProject("项目");
		assertEquals(List.of(P), names(found));
		// A project's id is its folder name.
		assertEquals(P, found.get(0).getId());
	}
}
