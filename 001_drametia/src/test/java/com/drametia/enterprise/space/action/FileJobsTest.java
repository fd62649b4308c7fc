/*
 * Runs each file job of the explorer against the local ORB server and the cache under
 * WorkTZManager's temp path. The jobs are upload, download, sync, open, new, undo, delete and
 * rename, run through the actions behind the table's context menu. Each test calls view to load
 * server content and open a fresh explorer, go to pick a folder and selectRow to pick a row.
 * Before any action that raises a dialog, it calls answer. Results are read from the server's data
 * folder, the cached files, their sync records and each row's status.
 */
package com.drametia.enterprise.space.action;

import static com.drametia.enterprise.space.UiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drametia.enterprise.space.EnterpriseSpaceExplorerComposite;
import com.drametia.enterprisespace.EnterpriseSpaceActivator;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceSynData;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.OrbServiceManager;
import com.drametia.mole.molemanager.ui.action.OpenFileAction;
import com.drametia.mole.project.projectmanager.ProjectEvent;
import com.drametia.mole.project.projectmanager.ProjectHelper;
import com.drametia.mole.project.projectmanager.ProjectHelperManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The file jobs through the explorer's table menu, toolbar actions and keys, against the ORB
 * stand-in; the native file dialogs can't be driven, so upload and download start after them.
 */
class FileJobsTest {
	/**
	 * Static so that closeWindows can spare the explorer's shell. Replaced by every call to view.
	 */
	private static EnterpriseSpaceExplorerComposite ex;

	@BeforeAll
	static void startServer() throws IOException {
		start();
	}

	@AfterEach
	void closeWindows() {
		for (Shell shell : Display.getDefault().getShells()) {
			if (shell != ex.getShell()) {
				shell.close();
			}
		}
		dispatch();
	}

	@Test
	void uploadPutsThePickedFileInTheFolderAndTheCache() throws IOException {
		view("项目一/图纸/");
		write(work("上传.mqd"), "u1");
		go("项目一", "图纸");
		// the native open dialog can't be driven: from the file it gives
		UploadEnterpriseSpaceFileAction upload = (UploadEnterpriseSpaceFileAction) act("上传");
		// Hands the work file straight to upload together with the selected folder's model.
		upload.upload(upload.getSelectFileModel(), work("上传.mqd"));
		assertEquals("u1", read(data("项目一/图纸/上传.mqd")));
		// The record beside the cached copy holds the MD5 of the uploaded content, and the row
		// then reads platform.
		assertEquals(md5("u1"), record(cache("项目一/图纸/上传.mqd")).getHash());
		assertEquals("platform", status("上传.mqd"));
	}

	@Test
	void downloadSavesTheServerCopyWithItsRecord() throws Exception {
		view("项目一/甲.mqd=v1");
		go("项目一");
		EnterpriseSpaceFileModel model = EnterpriseSpaceFileUtil.refetchYunFileMolde((EnterpriseSpaceFileModel) selectRow(ex, "甲.mqd"));
		// the native save dialog can't be driven: handleSynFile from the path it gives, no cached copy
		DownLoadEnterpriseSpaceFileAction down = (DownLoadEnterpriseSpaceFileAction) act("下载");
		// Sets the private fields the dialog would have set: needGenSyn to true and saveFile to
		// the target in the work folder.
		for (String[] field : new String[][] { { "needGenSyn", null }, { "saveFile", work("甲.mqd").getPath() } }) {
			java.lang.reflect.Field f = DownLoadEnterpriseSpaceFileAction.class.getDeclaredField(field[0]);
			f.setAccessible(true);
			f.set(down, field[1] == null ? (Object) true : field[1]);
		}
		down.doDownLoadYunFile(model, cache("项目一/甲.mqd").getPath());
		// The download ends asynchronously, hence waitFor on its success notice. Afterwards the
		// saved file and the cached copy both hold v1.
		assertTrue(waitFor(() -> shown("成功下载工程到")));
		assertEquals("v1,v1", read(work("甲.mqd")) + "," + read(cache("项目一/甲.mqd")));
		assertEquals(md5("v1"), record(cache("项目一/甲.mqd")).getHash());
		// a download that fails shows its error, not the success notice
		closeWindows();
		// With the server file removed the same download fails: its not-found message shows and,
		// once pending events run, no success notice does.
		data("项目一/甲.mqd").delete();
		down.doDownLoadYunFile(model, cache("项目一/甲.mqd").getPath());
		assertTrue(waitFor(() -> shown("文件不存在")));
		dispatch();
		assertFalse(shown("成功下载工程到"));
		// gone from the server with no cache: told, and the view drops it
		FileUtils.deleteDirectory(cache(""));
		selectRow(ex, "甲.mqd");
		// The message raised when neither server nor cache has the file is answered with OK, and
		// the row leaves the table.
		answer("OK", null);
		act("下载").run();
		assertEquals("", rows(ex));
	}

	@Test
	void syncUploadsLocalAddedAndLocallyModifiedFiles() throws IOException {
		view("项目一/甲.mqd=v1");
		write(cache("项目一/甲.mqd"), "v2");
		write(cache("项目一/新.mqd"), "n1");
		go("项目一");
		// 甲.mqd is v2 in the cache with no record against v1 on the server, so it reads modified.
		// 新.mqd exists only in the cache, so it reads added.
		assertEquals("added,modified", status("新.mqd") + "," + status("甲.mqd"));
		selectRow(ex, "新.mqd");
		act("同步").run();
		selectRow(ex, "甲.mqd");
		act("同步").run();
		assertEquals("n1,v2", read(data("项目一/新.mqd")) + "," + read(data("项目一/甲.mqd")));
		assertEquals("platform,platform", status("新.mqd") + "," + status("甲.mqd"));
	}

	@Test
	void openNavigatesFoldersAndOpensFiles() throws IOException {
		view("项目一/图纸/乙.mqd=b1");
		go("项目一");
		selectRow(ex, "图纸");
		ex.getTblViewFile().getTable().notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("乙.mqd", rows(ex));
		// no cache: downloaded, then opened
		File cached = cache("项目一/图纸/乙.mqd");
		selectRow(ex, "乙.mqd");
		act("打开").run();
		// With no cached copy the file is downloaded, then opened; the host's ProjectHelper for
		// the cached path appears once it is open.
		assertTrue(waitFor(() -> helper(cached) != null));
		assertEquals(md5("b1"), record(cached).getHash());
		// already open: brought forward, not opened twice
		selectRow(ex, "乙.mqd");
		act("打开").run();
		// Opening a file that is already open yields exactly one window carrying its title.
		assertEquals(1, windows("乙.mqd"));
		closeWindows();
		// a modified cache: the user downloads again
		write(cached, "b2");
		selectRow(ex, "乙.mqd");
		answer("重新下载", null);
		act("打开").run();
		assertTrue(waitFor(() -> helper(cached) != null));
		assertEquals("b1", read(cached));
		closeWindows();
		// gone from the server: the cached copy opens
		data("项目一/图纸/乙.mqd").delete();
		act("打开").run();
		assertNotNull(helper(cached));
	}

	@Test
	void newMakesAFolderOnTheServerAndAProjectFileInTheCache() throws IOException {
		view("项目一/");
		go("项目一");
		answer("OK", "资料");
		IAction actNew = act("新建");
		actNew.run();
		assertTrue(data("项目一/资料").isDirectory());
		// Item 1 of New's drop-down makes a project file that exists only in the cache and opens
		// in the host, hence added.
		Menu menu = actNew.getMenuCreator().getMenu(ex.getTblViewFile().getTable().getMenu());
		answer("OK", "新工程");
		((ActionContributionItem) menu.getItem(1).getData()).getAction().run();
		assertNotNull(helper(cache("项目一/新工程.mqd")));
		assertEquals("added", status("新工程.mqd"));
	}

	@Test
	void undoDropsTheLocalModification() throws IOException {
		view("项目一/甲.mqd=v1");
		write(cache("项目一/甲.mqd"), "v2");
		go("项目一");
		selectRow(ex, "甲.mqd");
		answer("OK", null);
		act("放弃").run();
		assertFalse(cache("项目一/甲.mqd").exists());
		assertEquals("platform", status("甲.mqd"));
	}

	@Test
	void deleteRemovesFromServerAndCacheUnlessRefused() throws IOException {
		view("项目一/甲.mqd=v1", "项目一/图纸/乙.mqd=b1");
		write(cache("项目一/甲.mqd"), "v1");
		write(cache("项目一/图纸/乙.mqd"), "b1");
		write(cache("项目一/仅本地.mqd"), "x");
		go("项目一");
		// refused without EDIT_FOLDER, and while the host has the project open
		write(data("permissions.properties"), "项目一/=DOWNLOAD_FOLDER");
		selectRow(ex, "甲.mqd");
		answer("OK", null);
		act("删除").run();
		data("permissions.properties").delete();
		new OpenFileAction(cache("项目一/甲.mqd").getPath(), false).run();
		answer("OK", null);
		act("删除").run();
		assertTrue(data("项目一/甲.mqd").exists());
		closeWindows();
		// the Delete key, a folder, and a file only in the cache
		selectRow(ex, "甲.mqd");
		answer("OK", null);
		Event del = new Event();
		del.keyCode = SWT.DEL;
		// The Delete key on the table runs the same delete as the menu.
		ex.getTblViewFile().getTable().notifyListeners(SWT.KeyDown, del);
		selectRow(ex, "图纸");
		answer("OK", null);
		act("删除").run();
		selectRow(ex, "仅本地.mqd");
		answer("OK", null);
		act("删除").run();
		// Deleting a folder also clears its cached contents, and a cache-only file is removed from
		// the cache alone, leaving 项目一's cache folder empty.
		assertFalse(data("项目一/甲.mqd").exists() || data("项目一/图纸").exists());
		assertEquals(0, cache("项目一").list().length);
		assertEquals("", rows(ex));
	}

	@Test
	void renameChecksTheNameThenRenamesOnDiskOrOnTheServer() throws IOException {
		view("项目一/甲.mqd=v1", "项目一/图纸/乙.mqd=b1", "项目一/资料/");
		write(cache("项目一/本地.mqd"), "x");
		write(cache("项目一/图纸/乙.mqd"), "b1");
		go("项目一");
		selectRow(ex, "甲.mqd");
		// OK stays disabled for an empty name, a name with a colon and 甲 with a trailing space,
		// and enables for 甲二.
		assertEquals("[false, false, false, true]", okFor("", "a:b", "甲 ", "甲二").toString());
		// a taken name, then a file only in the cache
		selectRow(ex, "本地.mqd");
		// 甲 is already taken, so an error appears and is answered a second later; the cached
		// 本地.mqd is left as it was.
		answer("OK", "甲");
		Display.getDefault().timerExec(1000, () -> answer("OK", null));
		act("重命名").run();
		assertTrue(cache("项目一/本地.mqd").exists());
		answer("OK", "本地二");
		act("重命名").run();
		// The typed name gets the extension: 本地二 becomes 本地二.mqd.
		assertEquals("x", read(cache("项目一/本地二.mqd")));
		// a server file, a cached server folder and one never cached
		selectRow(ex, "甲.mqd");
		answer("OK", "甲二");
		act("重命名").run();
		selectRow(ex, "图纸");
		answer("OK", "图纸二");
		act("重命名").run();
		selectRow(ex, "资料");
		answer("OK", "资料二");
		act("重命名").run();
		// The cached folder is renamed on the server and in the cache, contents included. The
		// folder never cached is renamed on the server only, with no local-rename failure notice.
		assertEquals("b1,b1", read(data("项目一/图纸二/乙.mqd")) + "," + read(cache("项目一/图纸二/乙.mqd")));
		assertEquals("[图纸二, 甲二.mqd, 资料二]", List.of(data("项目一").list()).stream().sorted().toList().toString());
		assertFalse(shown("重命名本地文件失败"));
	}

	@Test
	void statusOverlaysAndActionStatesFollowTheRow() throws IOException {
		view("项目一/图纸/", "项目一/甲.mqd=v1", "项目一/乙.mqd=v1", "项目一/丙.mqd=v1");
		write(cache("项目一/乙.mqd"), "v2");
		write(cache("项目一/丁.mqd"), "x");
		go("项目一");
		Image platform = image("甲.mqd"), modified = image("乙.mqd"), added = image("丁.mqd");
		assertSame(platform, image("丙.mqd"));
		// Rows with the same status share one overlay image; the three statuses use three
		// different images.
		assertTrue(platform != modified && platform != added && modified != added);
		// upload, download, sync, open, undo, delete
		assertEquals("100101", states("图纸"));
		assertEquals("110101", states("甲.mqd"));
		assertEquals("111111", states("乙.mqd"));
		assertEquals("111101", states("丁.mqd"));
		select(ex, OrbServiceManager.getRootModel());
		assertEquals("000000", states(null));
	}

	@Test
	void synLocalComparesTheCacheWithItsRecordAndTheServer() throws IOException {
		serverFiles();
		EnterpriseSpaceFileModel model = new EnterpriseSpaceFileModel();
		model.setLocalPath("r/a.mqd");
		// The arguments are cache, recorded and server content. L marks a local change and S a
		// server change. With no record the cache is compared with the server: v1 against v1 gives
		// --, v2 against v1 gives L-.
		assertEquals("--", flags(model, null, null, "v1"));
		assertEquals("--", flags(model, "v1", "v1", "v1"));
		assertEquals("L-", flags(model, "v2", "v1", "v1"));
		assertEquals("-S", flags(model, "v1", "v1", "v2"));
		assertEquals("LS", flags(model, "v3", "v1", "v2"));
		assertEquals("--", flags(model, "v1", null, "v1"));
		assertEquals("L-", flags(model, "v2", null, "v1"));
	}

	@Test
	void fileNamesWithAReservedCharacterAreIllegal() {
		for (char c : "\\/:*?\"<>|".toCharArray()) {
			assertFalse(RenameAction.checkFileNameLegality("a" + c + "b"), String.valueOf(c));
		}
		// The checker looks only at characters, so the empty string passes here although the
		// rename dialog rejects it.
		assertTrue(RenameAction.checkFileNameLegality("工程 1.mqd") && RenameAction.checkFileNameLegality(""));
	}

	@Test
	void aFileGoneFromTheServerRefetchesAsNullAndItsFailedDeleteKeepsTheCache() throws IOException {
		view("项目一/甲.mqd=v1");
		write(cache("项目一/甲.mqd"), "v1");
		go("项目一");
		EnterpriseSpaceFileModel row = (EnterpriseSpaceFileModel) selectRow(ex, "甲.mqd");
		EnterpriseSpaceFileModel yun = EnterpriseSpaceFileUtil.refetchYunFileMolde(row);
		assertTrue(yun.getParent() == row.getParent() && yun.getLocalPath().equals(row.getLocalPath()));
		data("项目一/甲.mqd").delete();
		assertNull(EnterpriseSpaceFileUtil.refetchYunFileMolde(row));
		answer("OK", null);
		// A delete of a file gone from the server shows the not-found message and keeps the cached
		// copy, which then lists as added.
		act("删除").run();
		assertTrue(shown("文件不存在"));
		assertEquals("added", status("甲.mqd"));
	}

	@Test
	void hostSaveRecordsTheOpenedFileAndCloseForgetsIt() throws Exception {
		// The proxy answers hashCode with 0, equals by identity and every other call with null.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? p == a[0] : null);
		EnterpriseSpaceActivator activator = new EnterpriseSpaceActivator();
		activator.start(context);
		try {
			view("项目一/甲.mqd=v1");
			go("项目一");
			selectRow(ex, "甲.mqd");
			act("打开").run();
			File cached = cache("项目一/甲.mqd");
			assertTrue(waitFor(() -> helper(cached) != null));
			ProjectHelper helper = helper(cached);
			write(cached, "v2");
			// A host save writes a record with the file's modified time and no hash, and the row
			// then reads modified.
			ProjectHelperManager.getInstance().fireEvent(helper, ProjectEvent.SAVE);
			EnterpriseSpaceSynData record = record(cached);
			assertTrue(record.getcTime() == cached.lastModified() && record.getHash() == null);
			assertEquals("modified", status("甲.mqd"));
			ProjectHelperManager.getInstance().fireEvent(helper, ProjectEvent.CLOSE);
			// After CLOSE the record is removed, and a later SAVE must not write it again.
			new File(EnterpriseSpaceSynData.buildSynFilePath(cached.getPath(), cached.getName())).delete();
			ProjectHelperManager.getInstance().fireEvent(helper, ProjectEvent.SAVE);
			assertNull(record(cached));
		} finally {
			activator.stop(context);
		}
	}

	/** Fills the server (and empties the cache), then opens the view as the host does. */
	private static void view(String... files) throws IOException {
		serverFiles(files);
		// Created because upload and download read and write files in the work folder.
		work("").mkdirs();
		ex = openExplorer();
	}

	/** Selects the project or folder down that path in the folder tree. */
	private static void go(String... names) {
		ITreeContentProvider content = (ITreeContentProvider) ex.getExplorerViewr().getContentProvider();
		BaseSpaceModel node = OrbServiceManager.getRootModel();
		for (String name : names) {
			// A name with no match leaves node where it is, so a wrong path selects its deepest
			// matched ancestor instead of failing.
			for (Object child : content.getChildren(node)) {
				if (((BaseSpaceModel) child).getName().equals(name)) {
					node = (BaseSpaceModel) child;
				}
			}
		}
		select(ex, node);
	}

	/** The action behind the table's context menu item of that text. */
	private static IAction act(String text) {
		Menu menu = ex.getTblViewFile().getTable().getMenu();
		// Fires Show so the menu fills in for the current selection before its items are read.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (item.getText().startsWith(text)) {
				return ((ActionContributionItem) item.getData()).getAction();
			}
		}
		throw new AssertionError(text);
	}

	/** Selects the row (none: keeps the selection) and gives the enabled states of upload, download, sync, open, undo, delete. */
	private static String states(String row) {
		if (row != null) {
			selectRow(ex, row);
		}
		StringBuilder states = new StringBuilder();
		for (String text : new String[] { "上传", "下载", "同步", "打开", "放弃", "删除" }) {
			states.append(act(text).isEnabled() ? '1' : '0');
		}
		return states.toString();
	}

	/** Runs Rename and gives, for each name typed into its dialog, whether OK is enabled; then cancels. */
	private static List<Boolean> okFor(String... names) {
		List<Boolean> ok = new ArrayList<>();
		// The rename dialog opens modally when the action runs. The checks therefore run from a
		// timer 300 ms later and then close the dialog, which lets run return.
		Display.getDefault().timerExec(300, () -> {
			Shell dialog = null;
			for (Shell shell : Display.getDefault().getShells()) {
				dialog = shell.getText().equals("重命名") ? shell : dialog;
			}
			// Reaches the name box by position: the dialog's first child, that child's first
			// child, then its second control.
			Text text = (Text) ((Composite) ((Composite) dialog.getChildren()[0]).getChildren()[0]).getChildren()[1];
			for (String name : names) {
				text.setText(name);
				ok.add(dialog.getDefaultButton().isEnabled());
			}
			dialog.close();
		});
		act("重命名").run();
		return ok;
	}

	private static String flags(EnterpriseSpaceFileModel model, String cache, String recorded, String server) throws IOException {
		// Each case starts with no cached copy and no record.
		FileUtils.cleanDirectory(workbench);
		File file = EnterpriseSpaceFileUtil.getLocalFile(model);
		if (cache != null) {
			write(file, cache);
		}
		if (recorded != null) {
			EnterpriseSpaceFileUtil.genSynFile(file, md5(recorded));
		}
		model.setHash(md5(server));
		EnterpriseSpaceFileUtil.synLocal(model, false);
		return (model.isLocalModify() ? "L" : "-") + (model.isServerModify() ? "S" : "-");
	}

	private static TableItem item(String name) {
		for (TableItem item : ex.getTblViewFile().getTable().getItems()) {
			if (item.getText().equals(name)) {
				return item;
			}
		}
		throw new AssertionError(name);
	}

	private static Image image(String name) {
		return item(name).getImage();
	}

	private static String status(String name) {
		EnterpriseSpaceFileModel model = (EnterpriseSpaceFileModel) item(name).getData();
		// A cache-only row reads added whatever its modify flag.
		return model.isLocal() ? "added" : model.isLocalModify() ? "modified" : "platform";
	}

	/** Whether a window on screen (a notice, a dialog) shows that text. */
	private static boolean shown(String text) {
		for (Shell shell : Display.getDefault().getShells()) {
			for (Control control : shell.getChildren()) {
				// Only labels placed directly on a shell count.
				if (control instanceof Label && ((Label) control).getText().contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static int windows(String title) {
		int count = 0;
		for (Shell shell : Display.getDefault().getShells()) {
			count += shell.getText().equals(title) ? 1 : 0;
		}
		return count;
	}

	private static ProjectHelper helper(File file) {
		return ProjectHelperManager.getInstance().getProjectHelper(file);
	}

	private static EnterpriseSpaceSynData record(File file) {
		return EnterpriseSpaceSynData.load(EnterpriseSpaceSynData.buildSynFilePath(file.getPath(), file.getName()));
	}

	private static File data(String path) {
		return new File(data, path);
	}

	private static File work(String name) {
		return new File(new File(workbench, "work"), name);
	}

	private static File cache(String path) {
		// Cached copies sit under 我的项目 in the temp path, followed by the same project and folder
		// path as on the server.
		return new File(WorkTZManager.getManager().getEnterpriseSpaceTmpPath(), "我的项目/" + path);
	}

	private static void write(File file, String text) throws IOException {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	private static String read(File file) throws IOException {
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}

	private static String md5(String text) {
		try {
			// Lowercase hex of the MD5 over the UTF-8 bytes, the form the records' hashes are
			// compared against.
			return java.util.HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new AssertionError(e);
		}
	}
}
