/*
 * Drives the explorer opened through UiFixture against a server filled with two projects before
 * each test. The tests fire SWT events on the real widgets and read state back through at, model
 * and rows. at first asserts that the folder tree, breadcrumb and table share one input, then
 * reports it as folder:rows. Models are looked up through the viewers' own content providers, so
 * they are the same instances the views hold.
 */
package com.drametia.enterprise.space;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.enterprise.space.action.EnterpriseSpaceFileBaseAction;
import com.drametia.enterprise.space.action.WorkTZManager;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceContentProvider;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.ImageUtil;
import com.drametia.enterprisespace.util.OrbServiceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.nebula.widgets.opal.dynamictablecolumns.DynamicTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The explorer's jobs through the view as the host opens it, against the ORB stand-in. */
class ExplorerTest {
	private EnterpriseSpaceExplorerComposite ex;

	@BeforeAll
	static void server() throws IOException {
		UiFixture.start();
	}

	@BeforeEach
	void open() throws IOException {
		// An entry ending in / is an empty folder, and the text after = is the file's content.
		// readme.txt is there to check that non-project files stay hidden.
		UiFixture.serverFiles("项目甲/土建/基础/桩基.mqd=e", "项目甲/土建/Alpha.MQD=a", "项目甲/土建/beta.mqd=b",
				"项目甲/土建/readme.txt=t", "项目甲/安装/", "项目甲/总图.mqd=z", "项目乙/m/", "项目乙/a.mqd=a", "项目乙/z.mqd=z");
		ex = UiFixture.openExplorer();
	}

	@Test
	void navigationKeepsTreeBreadcrumbAndTableInStep() {
		// The root lists the projects in the view's order, 项目乙 before 项目甲.
		assertEquals("企业空间:项目乙,项目甲", at());
		UiFixture.select(ex, model("项目甲"));
		assertEquals("项目甲:土建,安装,总图.mqd", at());
		UiFixture.selectRow(ex, "土建");
		// DefaultSelection, which a double-click sends, enters the selected row's folder. The
		// folder 基础 comes before the files, and readme.txt is absent.
		ex.getTblViewFile().getTable().notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("土建:基础,Alpha.MQD,beta.mqd", at());
		// Tool items are told apart by the image they show. The comparison is by identity, so it
		// relies on getImage returning the same instance each time.
		click(tool(i -> i.getImage() == ImageUtil.getImage("preLvl.png")));
		assertEquals("项目甲:土建,安装,总图.mqd", at());

		// The drop-down beside a breadcrumb item lists only subfolders, so 总图.mqd is absent. Item
		// 1 leads to the empty folder 安装.
		Menu menu = dropDown("项目甲");
		assertEquals("土建,安装", Arrays.stream(menu.getItems()).map(MenuItem::getText).collect(Collectors.joining(",")));
		click(menu.getItem(1));
		menu.setVisible(false);
		assertEquals("安装:", at());
		// A mouse down followed by a double click on the root crumb brings the explorer back to
		// the root.
		crumb("企业空间").notifyListeners(SWT.MouseDown, new Event());
		crumb("企业空间").notifyListeners(SWT.MouseDoubleClick, new Event());
		assertEquals("企业空间:项目乙,项目甲", at());

		UiFixture.select(ex, model("项目乙/m"));
		click(tool(i -> i.getImage() == ImageUtil.getImage("home24.png")));
		assertEquals("企业空间:项目乙,项目甲", at());

		BaseSpaceModel project = model("项目乙");
		UiFixture.select(ex, project);
		// DefaultSelection on the tree flips the project's expansion, whatever its state was
		// before.
		boolean expanded = ex.getTrvFolder().getExpandedState(project);
		ex.getTrvFolder().getTree().notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(!expanded, ex.getTrvFolder().getExpandedState(project));
	}

	@Test
	void refreshLandsOnTheNearestSurvivingFolderAndReselectsTheFile() throws IOException {
		// The selected folder is removed on the server first. The tree menu's first item, filled
		// once Show fires, refreshes and has to climb to 土建, the nearest folder that still exists.
		UiFixture.select(ex, model("项目甲/土建/基础"));
		Files.delete(new File(UiFixture.data, "项目甲/土建/基础/桩基.mqd").toPath());
		Files.delete(new File(UiFixture.data, "项目甲/土建/基础").toPath());
		Menu menu = ex.getTrvFolder().getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		click(menu.getItem(0));
		assertEquals("土建:Alpha.MQD,beta.mqd", at());

		// F5 in the table reloads the current folder and picks up a file written straight into the
		// server's data.
		Files.writeString(new File(UiFixture.data, "项目甲/土建/c.mqd").toPath(), "c");
		Event f5 = new Event();
		f5.keyCode = SWT.F5;
		ex.getTblViewFile().getTable().notifyListeners(SWT.KeyDown, f5);
		assertEquals("土建:Alpha.MQD,beta.mqd,c.mqd", at());

		// Given a file model, refresh keeps the folder and selects that file's row.
		ex.refresh(model("项目甲/土建/beta.mqd"));
		assertEquals("beta.mqd", ((BaseSpaceModel) selection(ex.getTblViewFile().getSelection())).getName());
	}

	@Test
	void searchBoxFiltersFilesByNameIgnoringCase() {
		UiFixture.select(ex, model("项目甲/土建"));
		Text box = control(ex, Text.class, t -> "搜索当前文件夹下的mqd文件".equals(t.getMessage()));
		// Matching ignores case. alp finds Alpha.MQD, MQD finds both files but hides the folder
		// 基础, and clearing the box brings the folder back.
		box.setText("alp");
		assertEquals("Alpha.MQD", UiFixture.rows(ex));
		box.setText("MQD");
		assertEquals("Alpha.MQD,beta.mqd", UiFixture.rows(ex));
		box.setText("");
		assertEquals("基础,Alpha.MQD,beta.mqd", UiFixture.rows(ex));
	}

	@Test
	void treeSearchCountsMatchesAndStepsThroughThem() {
		// The children are used by position: 0 is the text box, 1 the counter label, 2 and 3 the
		// step buttons.
		Control[] parts = control(ex, SpaceTreeSearchComposite.class, s -> true).getChildren();
		((Text) parts[0]).setText("项目");
		assertEquals("0/2", ((Label) parts[1]).getText());
		String steps = "";
		// Button 3 steps forward and wraps from 2/2 to 1/2. Button 2 steps back and wraps from 1/2
		// to 2/2. Each step selects the matched project in the tree.
		for (int button : new int[] { 3, 3, 3, 2 }) {
			click(parts[button]);
			steps += ((Label) parts[1]).getText() + ((BaseSpaceModel) selection(ex.getTrvFolder().getSelection())).getName() + " ";
		}
		assertEquals("1/2项目乙 2/2项目甲 1/2项目乙 2/2项目甲 ", steps);
	}

	@Test
	void sashHidesAndShowsTheTree() {
		ToolItem sash = tool(i -> "侧边栏".equals(i.getText()));
		// The item's own selection decides the result, so it is set before the event. A tree
		// weight of 0 means the tree is hidden.
		sash.setSelection(false);
		click(sash);
		assertEquals(0, ex.getSsfContainer().getWeights()[0]);
		sash.setSelection(true);
		click(sash);
		assertTrue(ex.getSsfContainer().getWeights()[0] > 0);
	}

	@Test
	void sortFlipsNamesAndKeepsFoldersFirst() {
		UiFixture.select(ex, model("项目乙"));
		// Folder m stays first in both directions; only the files swap.
		assertEquals("m,a.mqd,z.mqd", UiFixture.rows(ex));
		ToolItem sort = tool(i -> "排序".equals(i.getText()));
		click(sort);
		assertEquals("m,z.mqd,a.mqd", UiFixture.rows(ex));
		click(sort);
		assertEquals("m,a.mqd,z.mqd", UiFixture.rows(ex));
	}

	@Test
	void linkRowWithoutRootPathShowsANotice() {
		// Restored in finally because later tests in this JVM read the property. With it empty,
		// clicking the link table has to open a notice window.
		String root = System.getProperty("orb.root.path");
		System.setProperty("orb.root.path", "");
		try {
			click(control(ex, DynamicTable.class, t -> true));
		} finally {
			System.setProperty("orb.root.path", root);
		}
		assertTrue(Arrays.stream(Display.getDefault().getShells())
				.anyMatch(s -> control(s, Label.class, l -> l.getText().startsWith("无法跳转")) != null));
	}

	@Test
	void changeStatusGoesBackToTheReloadedRoot() {
		UiFixture.select(ex, model("项目甲/土建"));
		// A project created on the server shows up only after changeStatus reloads, and the
		// explorer then sits at the root.
		new File(UiFixture.data, "项目丙").mkdir();
		ex.changeStatus();
		assertEquals("企业空间:项目丙,项目乙,项目甲", at());
	}

	@Test
	void defaultTreeShowsTheProjectsAndExpandsOnlyFoldersWithSubfolders() {
		Shell shell = new Shell();
		EnterpriseSpaceTreeComposite tree = new EnterpriseSpaceTreeComposite(shell, null, false);
		tree.configDefault();
		tree.setInput(new Object[] { OrbServiceManager.getRootModel() });
		TreeViewer viewer = tree.getTrvFolder();
		assertEquals("企业空间(项目乙项目甲)", names(viewer.getTree().getItems()));
		// A folder is expandable only when it has subfolders: 土建 holds 基础, 基础 holds only a file,
		// and 安装 holds nothing.
		assertTrue(viewer.isExpandable(model(viewer, "项目甲/土建")));
		assertFalse(viewer.isExpandable(model(viewer, "项目甲/土建/基础")));
		assertFalse(viewer.isExpandable(model(viewer, "项目甲/安装")));
		shell.dispose();
	}

	@Test
	void explorerTreeHoldsRootProjectsAndFoldersOnly() {
		ex.getTrvFolder().expandAll();
		// Files such as 总图.mqd never appear in this tree; only the root, projects and folders do.
		assertEquals("企业空间(项目乙(m)项目甲(土建(基础)安装))", names(ex.getTrvFolder().getTree().getItems()));
	}

	@Test
	void lastParentFolderIsTheInnermostFolderOrNullAtProjectTop() {
		// The anonymous subclass exists to reach getLastParentFolderId from the test.
		var action = new EnterpriseSpaceFileBaseAction(null, ex) {
			String last(String path) {
				return getLastParentFolderId(model(path));
			}
		};
		// A file gives the folder path below its project, and a folder gives its own path. A file
		// at the project's top, or the project itself, gives null.
		assertEquals("土建/基础", action.last("项目甲/土建/基础/桩基.mqd"));
		assertEquals("土建", action.last("项目甲/土建"));
		assertNull(action.last("项目甲/总图.mqd"));
		assertNull(action.last("项目甲"));
	}

	@Test
	void loadedModelsSitAtTheirLocalPathsAndCarryTheCacheState() throws IOException {
		// Seeds 项目乙's cache before it is listed: a.mqd differs from the server, z.mqd matches it,
		// and new.mqd exists only here.
		File cache = new File(WorkTZManager.getManager().getEnterpriseSpaceTmpPath(), "我的项目/项目乙");
		cache.mkdirs();
		Files.writeString(new File(cache, "a.mqd").toPath(), "changed");
		Files.writeString(new File(cache, "z.mqd").toPath(), "z");
		Files.writeString(new File(cache, "new.mqd").toPath(), "n");
		UiFixture.select(ex, model("项目乙"));
		assertEquals("m,a.mqd,new.mqd,z.mqd", UiFixture.rows(ex));
		String state = "";
		for (String name : new String[] { "a.mqd", "new.mqd", "z.mqd" }) {
			EnterpriseSpaceFileModel file = (EnterpriseSpaceFileModel) model("项目乙/" + name);
			state += file.isLocal() + "/" + file.isLocalModify() + " ";
		}
		// Each pair is isLocal/isLocalModify: a.mqd is modified, new.mqd is cache-only, and z.mqd
		// equals the server copy.
		assertEquals("false/true true/false false/false ", state);
		assertEquals(String.join(File.separator, "我的项目", "项目甲", "土建", "基础", "桩基.mqd"),
				model("项目甲/土建/基础/桩基.mqd").getLocalPath());
	}

	@Test
	void treeAndBreadcrumbProvidersShareOneCache() {
		BaseSpaceModel project = model("项目乙");
		ITreeContentProvider tree = (ITreeContentProvider) ex.getTrvFolder().getContentProvider();
		Object[] cached = tree.getChildren(project);
		// The breadcrumb provider returns the very instance the tree provider gave, so the two
		// share one cache.
		assertSame(((ITreeContentProvider) ex.getExplorerViewr().getContentProvider()).getChildren(project)[0], cached[0]);
		new File(UiFixture.data, "项目乙/n").mkdir();
		// Still 3 while the cached children are served. Clearing the breadcrumb provider's cache
		// makes the tree provider reload and see folder n.
		assertEquals(3, tree.getChildren(project).length);
		((EnterpriseSpaceContentProvider) ex.getExplorerViewr().getContentProvider()).clearCache();
		assertEquals(4, tree.getChildren(project).length);
	}

	/** Where the explorer is, after checking that tree, breadcrumb and table agree, and the table's rows. */
	private String at() {
		Object tree = selection(ex.getTrvFolder().getSelection());
		assertSame(tree, ex.getExplorerViewr().getInput());
		assertSame(tree, selection(ex.getExplorerViewr().getSelection()));
		assertSame(tree, ex.getTblViewFile().getInput());
		return ((BaseSpaceModel) tree).getName() + ":" + UiFixture.rows(ex);
	}

	private static Object selection(Object selection) {
		return ((IStructuredSelection) selection).getFirstElement();
	}

	/** The loaded model at that path of names below the root. */
	private BaseSpaceModel model(String path) {
		return model(ex.getExplorerViewr(), path);
	}

	private static BaseSpaceModel model(org.eclipse.jface.viewers.StructuredViewer viewer, String path) {
		ITreeContentProvider provider = (ITreeContentProvider) viewer.getContentProvider();
		BaseSpaceModel model = OrbServiceManager.getRootModel();
		for (String name : path.split("/")) {
			// A name with no match throws NoSuchElementException from orElseThrow.
			model = Arrays.stream(provider.getChildren(model)).map(BaseSpaceModel.class::cast)
					.filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
		}
		return model;
	}

	private static String names(TreeItem[] items) {
		// Puts each item's loaded children in parentheses right after it, for example
		// 企业空间(项目乙项目甲).
		return Arrays.stream(items).map(i -> i.getText() + (i.getItemCount() > 0 ? "(" + names(i.getItems()) + ")" : ""))
				.collect(Collectors.joining());
	}

	private static void click(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
		// Runs the events the listeners queued before the next assertion.
		UiFixture.dispatch();
	}

	private CLabel crumb(String text) {
		return control((Composite) ex.getExplorerViewr().getControl(), CLabel.class, l -> text.equals(l.getText()));
	}

	/** Opens the drop-down beside the breadcrumb item and returns its menu. */
	private Menu dropDown(String text) {
		Control[] row = ((Composite) ex.getExplorerViewr().getControl()).getChildren();
		Menu[] shown = new Menu[1];
		// A display filter catches whichever Menu fires SWT.Show. The arrow that opens it is the
		// control right after the crumb in the breadcrumb row.
		Listener grab = e -> shown[0] = e.widget instanceof Menu ? (Menu) e.widget : shown[0];
		Display.getDefault().addFilter(SWT.Show, grab);
		click(row[Arrays.asList(row).indexOf(crumb(text)) + 1]);
		Display.getDefault().removeFilter(SWT.Show, grab);
		return shown[0];
	}

	private ToolItem tool(Predicate<ToolItem> test) {
		ToolBar bar = control(ex, ToolBar.class, b -> Arrays.stream(b.getItems()).anyMatch(test));
		return Arrays.stream(bar.getItems()).filter(test).findFirst().orElseThrow();
	}

	/**
	 * Searches depth-first and returns the first match; a matching composite is returned before
	 * its children are searched.
	 */
	private static <T extends Control> T control(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Composite ? control((Composite) child, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
