// Stand-in for the ORB collaboration server: the project and file-system endpoints the plug-in calls, over a data folder.
package orb.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;

/**
 * Start: {@code OrbServer <port> <data folder>}, bound to 127.0.0.1.
 * <p>
 * Data: each folder under the data folder is a project, its name is the project id; a file's or
 * folder's id is its path inside the project with '/', an empty or missing folder id is the
 * project's top. uploadFileWithFilePath puts the file in lastFolderId/filePath, filePath being
 * folders that are made when missing.
 * <p>
 * Replies: {"code":"0","data":...}; a failure is {"code":"10xx","description":"..."} with HTTP 200
 * (1001 no such project, 1002 no such file or folder, 1003 name taken, 1004 bad request, 1005 no
 * such endpoint, 1009 server fault); downloadFile sends the file's bytes. The Authorization
 * header is not checked.
 * <p>
 * Authorities: the data folder's permissions.properties (UTF-8), a key
 * {@code <projectId>/<folderId>} ({@code <projectId>/} for the project's top) and a comma list
 * of EDIT_FOLDER, DOWNLOAD_FOLDER, e.g. {@code 项目一/图纸=DOWNLOAD_FOLDER}; a folder without a key
 * has every authority. Spaces, ':' and '=' in a key are written as '\ ', '\:', '\='.
 */
public class OrbServer {

	private static final List<String> AUTHORITIES = List.of("EDIT_FOLDER", "DOWNLOAD_FOLDER");

	private final File root;

	private OrbServer(File root) {
		this.root = root;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File root = new File(args.length > 1 ? args[1] : "orbdata");
		HttpServer server = start(port, root);
		System.out.println("ORB 服务: http://127.0.0.1:" + server.getAddress().getPort() + " 数据目录: " + root.getAbsolutePath());
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static HttpServer start(int port, File root) throws IOException {
		root.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new OrbServer(root)::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject reply = new JSONObject();
		try {
			Request request = new Request(exchange);
			Object data = answer(exchange.getRequestURI().getPath(), request);
			if (data instanceof File) {
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, ((File) data).length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(((File) data).toPath(), out);
				}
				return;
			}
			reply.put("code", "0");
			reply.put("data", data);
		} catch (Failure e) {
			reply.put("code", e.code);
			reply.put("description", e.getMessage());
		} catch (Exception e) {
			reply.put("code", "1009");
			reply.put("description", "服务器内部错误: " + e.getMessage());
		}
		byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object answer(String path, Request r) throws IOException {
		if (path.equals("/project/searchProject")) {
			return searchProject(r.one("projectName"));
		}
		if (!path.startsWith("/fileSystem/")) {
			throw new Failure("1005", "接口不存在: " + path);
		}
		File project = project(r.one("projectId"));
		switch (path.substring("/fileSystem".length())) {
		case "/getFolderAndFileListByExt":
			return list(project, folder(project, r.one("parentFolderId")), null, r.all("fileExts"));
		case "/getFileListByNameAndExt":
			return list(project, folder(project, r.one("parentFolderId")), r.one("fileName"), r.all("fileExts"));
		case "/findFileByName": {
			File file = child(folder(project, r.one("parentFolderId")), r.one("fileName"));
			return file.isFile() ? item(project, file) : null;
		}
		case "/beforeUploadFile":
			fileTarget(folder(project, r.one("parentFolderId")), r.one("fileNames"));
			return null;
		case "/uploadFile":
			return save(project, folder(project, r.one("parentFolderId")), r);
		case "/uploadFileWithFilePath": {
			folder(project, r.one("lastFolderId"));
			File dir = resolve(project, join(r.one("lastFolderId"), r.one("filePath")));
			dir.mkdirs();
			if (!dir.isDirectory()) {
				throw new Failure("1003", "无法创建文件夹: " + r.one("filePath"));
			}
			return save(project, dir, r);
		}
		case "/downloadFile":
			return existing(project, r.one("fileIds"), false);
		case "/newFolder": {
			File dir = freeTarget(folder(project, r.one("parentFolderId")), r.one("folderName"));
			if (!dir.mkdir()) {
				throw new Failure("1003", "无法创建文件夹: " + dir.getName());
			}
			return item(project, dir);
		}
		case "/folderRename": {
			File from = resolve(project, r.one("folderId"));
			existing(project, r.one("folderId"), from.isDirectory());
			File to = freeTarget(from.getParentFile(), r.one("folderName"));
			if (!from.renameTo(to)) {
				throw new Failure("1003", "无法重命名: " + from.getName());
			}
			return item(project, to);
		}
		case "/deleteFile":
			Files.delete(existing(project, r.one("deleteFileId"), false).toPath());
			return null;
		case "/deleteFolder":
			deleteTree(existing(project, r.one("deleteFolderId"), true));
			return null;
		case "/getUserFolderAuthority":
			folder(project, r.one("folderId"));
			return authorities(r.one("projectId") + "/" + join(r.one("folderId"), ""));
		default:
			throw new Failure("1005", "接口不存在: " + path);
		}
	}

	private List<JSONObject> searchProject(String projectName) {
		List<JSONObject> projects = new ArrayList<>();
		for (File dir : sorted(root)) {
			if (dir.isDirectory() && (projectName == null || dir.getName().contains(projectName))) {
				JSONObject project = new JSONObject();
				project.put("id", dir.getName());
				project.put("name", dir.getName());
				projects.add(project);
			}
		}
		return projects;
	}

	/** The folder's items, by name; with extensions only folders and the files with one of them. */
	private List<JSONObject> list(File project, File dir, String name, List<String> exts) throws IOException {
		List<JSONObject> items = new ArrayList<>();
		for (File file : sorted(dir)) {
			if ((name == null || file.getName().contains(name)) && (exts.isEmpty() || file.isDirectory() || hasExt(file, exts))) {
				items.add(item(project, file));
			}
		}
		return items;
	}

	private static boolean hasExt(File file, List<String> exts) {
		for (String ext : exts) {
			String suffix = (ext.startsWith(".") ? ext : "." + ext).toLowerCase();
			if (file.getName().toLowerCase().endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject item(File project, File file) throws IOException {
		String id = project.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
		JSONObject item = new JSONObject();
		item.put("id", id);
		item.put("name", file.getName());
		item.put("type", file.isDirectory() ? 1 : 2);
		item.put("size", file.isDirectory() ? 0 : file.length());
		item.put("updateTime", file.lastModified());
		item.put("businessUrlPath", file.isDirectory() ? id : id.substring(0, Math.max(id.lastIndexOf('/'), 0)));
		if (file.isFile()) {
			item.put("hash", md5(file));
		}
		return item;
	}

	private JSONObject save(File project, File dir, Request r) throws IOException {
		if (r.fileBytes == null) {
			throw new Failure("1004", "没有上传的文件");
		}
		File file = fileTarget(dir, r.fileName);
		Files.write(file.toPath(), r.fileBytes);
		return item(project, file);
	}

	private List<String> authorities(String key) throws IOException {
		File file = new File(root, "permissions.properties");
		if (!file.isFile()) {
			return AUTHORITIES;
		}
		Properties permissions = new Properties();
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			permissions.load(reader);
		}
		String value = permissions.getProperty(key);
		if (value == null) {
			return AUTHORITIES;
		}
		List<String> granted = new ArrayList<>();
		for (String authority : value.split(",")) {
			if (!authority.isBlank()) {
				granted.add(authority.trim());
			}
		}
		return granted;
	}

	private File project(String projectId) throws IOException {
		if (projectId == null || projectId.isEmpty() || !resolve(root, projectId).isDirectory()) {
			throw new Failure("1001", "项目不存在: " + projectId);
		}
		return resolve(root, projectId);
	}

	/** The item at id inside base; ids leading out of base are refused. */
	private static File resolve(File base, String id) throws IOException {
		File file = id == null || id.isEmpty() ? base : new File(base, id);
		String inside = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (!path.equals(inside) && !path.startsWith(inside + File.separator)) {
			throw new Failure("1004", "路径不合法: " + id);
		}
		return file;
	}

	private static File folder(File project, String folderId) throws IOException {
		File dir = resolve(project, folderId);
		if (!dir.isDirectory()) {
			throw new Failure("1002", "文件夹不存在: " + folderId);
		}
		return dir;
	}

	private static File existing(File project, String id, boolean isFolder) throws IOException {
		File file = resolve(project, id);
		if (file.equals(project) || (isFolder ? !file.isDirectory() : !file.isFile())) {
			throw new Failure("1002", (isFolder ? "文件夹不存在: " : "文件不存在: ") + id);
		}
		return file;
	}

	private static File child(File dir, String name) {
		if (name == null || name.isBlank() || name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..")) {
			throw new Failure("1004", "名称不合法: " + name);
		}
		return new File(dir, name);
	}

	/** Where a file of that name goes: an existing file is replaced, a folder of that name refuses it. */
	private static File fileTarget(File dir, String name) {
		File file = child(dir, name);
		if (file.isDirectory()) {
			throw new Failure("1003", "已有同名文件夹: " + name);
		}
		return file;
	}

	private static File freeTarget(File dir, String name) {
		File file = child(dir, name);
		if (file.exists()) {
			throw new Failure("1003", "名称已存在: " + name);
		}
		return file;
	}

	private static String join(String folderId, String path) {
		String head = folderId == null ? "" : folderId;
		return path == null || path.isEmpty() ? head : head.isEmpty() ? path : head + "/" + path;
	}

	private static List<File> sorted(File dir) {
		File[] files = dir.listFiles();
		List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
		list.sort((a, b) -> a.getName().compareTo(b.getName()));
		return list;
	}

	private static void deleteTree(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		Files.delete(file.toPath());
	}

	private static String md5(File file) throws IOException {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** A failure answered with its code and description. */
	private static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;

		private final String code;

		Failure(String code, String description) {
			super(description);
			this.code = code;
		}
	}

	/** The parameters from the query string and from a form or multipart body, and the uploaded file. */
	private static class Request {
		private final Map<String, List<String>> params = new HashMap<>();

		private String fileName;

		private byte[] fileBytes;

		Request(HttpExchange exchange) throws IOException, FileUploadException {
			addQuery(exchange.getRequestURI().getRawQuery());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType == null) {
				return;
			}
			if (contentType.startsWith("application/x-www-form-urlencoded")) {
				addQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} else if (contentType.startsWith("multipart/")) {
				FileUpload upload = new FileUpload();
				upload.setHeaderEncoding("UTF-8");
				FileItemIterator parts = upload.getItemIterator(new RequestContext() {
					public String getCharacterEncoding() {
						return "UTF-8";
					}

					public String getContentType() {
						return contentType;
					}

					public int getContentLength() {
						String length = exchange.getRequestHeaders().getFirst("Content-Length");
						return length == null ? -1 : Integer.parseInt(length);
					}

					public InputStream getInputStream() {
						return exchange.getRequestBody();
					}
				});
				while (parts.hasNext()) {
					FileItemStream part = parts.next();
					try (InputStream in = part.openStream()) {
						if (part.isFormField()) {
							add(part.getFieldName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
						} else {
							fileName = part.getName();
							fileBytes = in.readAllBytes();
						}
					}
				}
			}
		}

		private void addQuery(String query) {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				add(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		private void add(String name, String value) {
			params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}

		String one(String name) {
			List<String> values = params.get(name);
			return values == null ? null : values.get(0);
		}

		List<String> all(String name) {
			List<String> values = new ArrayList<>(params.getOrDefault(name, List.of()));
			values.removeIf(v -> v == null || v.isEmpty());
			return values;
		}
	}
}
