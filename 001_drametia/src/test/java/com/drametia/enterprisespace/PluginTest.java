/*
 * Drives the plug-in's entry points the way a host would, against the UiFixture server that is
 * started once for the class. The activator test starts and stops the activator and checks that a
 * CLOSE project event refreshes an open explorer only in between. The toolbar test runs the
 * extension action on a two-item toolbar, clicks the new item twice, and finds the opened view's
 * shell by its data. The proxy helper builds BundleContext and IConfigurationElement objects from
 * a map, so no host runtime is needed.
 */
package com.drametia.enterprisespace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.atom.shell.extensionpoint.BaseUIFuncExtendUtil;
import com.drametia.atom.transfer.project.model.ProjectDataModel;
import com.drametia.basic.ui.workbench.ViewInternalUtil;
import com.drametia.enterprise.space.EnterpriseSpaceExplorerComposite;
import com.drametia.enterprise.space.UiFixture;
import com.drametia.enterprisespace.action.EnterpriseSpaceTZExtensionAction;
import com.drametia.enterprisespace.action.EnterpriseSpaceUpLoadAction;
import com.drametia.enterprisespace.views.EnterpriseSpaceView;
import com.drametia.mole.project.projectmanager.ProjectEvent;
import com.drametia.mole.project.projectmanager.ProjectHelper;
import com.drametia.mole.project.projectmanager.ProjectHelperManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/** The plug-in as its host starts it: the activator, the toolbar item, the upload delegate. */
class PluginTest {

	/**
	 * Runs once for the class; every test below uses UiFixture.data, serverFiles or openExplorer,
	 * which depend on this start.
	 */
	@BeforeAll
	static void server() throws IOException {
		UiFixture.start();
	}

	@Test
	void activatorListensToProjectEventsFromStartUntilStop() throws Exception {
		// Seeds a single project, so before the activator starts the explorer can only show 项目甲.
		UiFixture.serverFiles("项目甲/");
		EnterpriseSpaceExplorerComposite explorer = UiFixture.openExplorer();
		// An empty map makes every BundleContext method return null, apart from identity equals
		// and hashCode, so start and stop run with no OSGi framework behind them.
		BundleContext context = proxy(BundleContext.class, Map.of());
		EnterpriseSpaceActivator activator = new EnterpriseSpaceActivator();
		activator.start(context);
		// A folder created directly in the data folder reaches the explorer only through a
		// refresh, and the CLOSE event fired next is what triggers it while the activator listens.
		new File(UiFixture.data, "项目乙").mkdir();
		closeProject();
		assertEquals("项目乙,项目甲", UiFixture.rows(explorer));
		// After stop, a new folder plus another CLOSE leaves the rows unchanged: 项目丙 never shows,
		// so the listener was removed.
		activator.stop(context);
		new File(UiFixture.data, "项目丙").mkdir();
		closeProject();
		assertEquals("项目乙,项目甲", UiFixture.rows(explorer));
	}

	@Test
	void toolbarItemAtIndexTwoRegistersSupportsOnceAndOpensTheView() throws IOException {
		// The first explorer's shell is disposed at once, so the explorer found later can only be
		// the one inside the opened view's shell.
		UiFixture.serverFiles("项目甲/土建/", "项目乙/");
		UiFixture.openExplorer().getShell().dispose();
		// A one-element array lets the lambda count calls, because captured locals must be
		// effectively final.
		int[] changes = { 0 };
		BaseUIFuncExtendUtil.addIPrivilegeSupport(() -> changes[0]++);
		Shell host = new Shell();
		ToolBar toolBar = new ToolBar(host, SWT.NONE);
		// Two existing items take indexes 0 and 1, so the action's item is expected at index 2.
		new ToolItem(toolBar, SWT.NONE).setText("新建");
		new ToolItem(toolBar, SWT.NONE).setText("打开");
		// The view's id attribute tells the action which view to open; it is handed over as the
		// child array under the "view" key, which the proxy returns from getChildren.
		IConfigurationElement view = proxy(IConfigurationElement.class, Map.of("id", EnterpriseSpaceView.ID));
		new EnterpriseSpaceTZExtensionAction().run(toolBar, proxy(IConfigurationElement.class,
				Map.of("name", "企业空间", "icon", "icons/orb24.png", "view", new IConfigurationElement[] { view })));
		ToolItem item = toolBar.getItem(2);
		assertEquals("企业空间", item.getText());
		// Two selections must still register the privilege support only once, as the counter check
		// of 1 shows.
		item.notifyListeners(SWT.Selection, new Event());
		item.notifyListeners(SWT.Selection, new Event());
		assertEquals(1, changes[0]);

		// The part is looked up by view id with an empty secondary id, and its shell is the one
		// whose data is that very part.
		Object part = ViewInternalUtil.getViewPart(EnterpriseSpaceView.ID, "");
		Shell shell = Arrays.stream(Display.getDefault().getShells()).filter(s -> s.getData() == part).findFirst().orElseThrow();
		// The explorer is the shell's first child; its tree root carries the name attribute given
		// to the action.
		EnterpriseSpaceExplorerComposite explorer = (EnterpriseSpaceExplorerComposite) shell.getChildren()[0];
		assertEquals("企业空间", explorer.getTrvFolder().getTree().getItem(0).getText());
		assertEquals("项目乙,项目甲", UiFixture.rows(explorer));
		host.dispose();
	}

	@Test
	void uploadDelegateAnswersTheWorkCatalog() {
		EnterpriseSpaceUpLoadAction action = new EnterpriseSpaceUpLoadAction();
		// Each delegate method is given null and must return normally before the catalog is read.
		action.init(null);
		action.run(null);
		action.doAction(null);
		// The result must equal the work.catalog system property normalised by File.getPath, and
		// it must name an existing directory.
		assertEquals(new File(System.getProperty("work.catalog")).getPath(), action.readWorkCatalog());
		assertTrue(new File(action.readWorkCatalog()).isDirectory());
	}

	/** The host's CLOSE of a project. */
	private static void closeProject() {
		// A helper around an empty ProjectDataModel is enough here, since the tests check only
		// that listeners react to CLOSE.
		ProjectHelperManager.getInstance().fireEvent(new ProjectHelper(new ProjectDataModel()), ProjectEvent.CLOSE);
	}

	/** An interface answering getAttribute and getChildren from the map, and the rest as a plain object. */
	private static <T> T proxy(Class<T> type, Map<String, Object> values) {
		// Dispatches by method name only: getAttribute reads the map by key, equals and hashCode
		// use identity, and every other method returns null, which is valid only for results of
		// reference type.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			switch (method.getName()) {
			case "getAttribute":
				return values.get(args[0]);
			case "getChildren":
				// args[0] is the child name; an unknown name gives an empty array rather than
				// null, so callers can loop over the result.
				return values.getOrDefault(args[0], new IConfigurationElement[0]);
			case "hashCode":
				return System.identityHashCode(p);
			case "equals":
				return p == args[0];
			default:
				return null;
			}
		}));
	}
}
