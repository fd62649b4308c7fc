/*
 * Builds one shared environment for the UI tests. It is made of a local ORB HTTP server over a
 * temp data folder, and temp workbench and work-catalog folders named through system properties.
 * Tests call start once, serverFiles to reset the content, then openExplorer for a fresh view.
 * From there they drive the view with select, selectRow, dispatch and waitFor. answer queues a
 * reply for a modal dialog that would otherwise block the calling test.
 */
package com.drametia.enterprise.space;

import com.drametia.basic.ui.workbench.ViewInternalUtil;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.views.EnterpriseSpaceView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TableItem;

import orb.server.OrbServer;

/**
 * The explorer as the host opens it, against the ORB stand-in on a free port over a fresh data
 * folder, with the workbench (file cache) and work catalog in a fresh folder. One per test JVM.
 */
public class UiFixture {
	public static File data;
	public static File workbench;
	private static HttpServer server;

	/** Starts once; the settings are pointed at this fixture on every call (OrbClientTest clears orb.root.path when it ends). */
	public static synchronized void start() throws IOException {
		if (server == null) {
			data = Files.createTempDirectory("orb").toFile();
			workbench = Files.createTempDirectory("wb").toFile();
			// Port 0 lets the server take any free port; the real one is read back for
			// orb.root.path.
			server = OrbServer.start(0, data);
		}
		System.setProperty("orb.root.path", "http://127.0.0.1:" + server.getAddress().getPort());
		System.setProperty("workbench.path", workbench.getPath());
		System.setProperty("work.catalog", new File(workbench, "work").getPath());
	}

	/** Empties the server's data folder and the cache, then writes each "path=content" (a path ending in / is a folder). */
	public static void serverFiles(String... entries) throws IOException {
		FileUtils.cleanDirectory(data);
		// Cleaning the workbench also drops the cached copies and their records, so each test
		// starts with nothing cached.
		FileUtils.cleanDirectory(workbench);
		for (String entry : entries) {
			// Splits at the first = only, so content may itself contain =. An entry with no =
			// becomes a folder, created along with any missing parents.
			String[] kv = entry.split("=", 2);
			File file = new File(data, kv[0]);
			if (kv.length == 1) {
				file.mkdirs();
			} else {
				FileUtils.writeStringToFile(file, kv[1], StandardCharsets.UTF_8);
			}
		}
	}

	/** Opens the view as the host's toolbar item does and returns its explorer. */
	public static EnterpriseSpaceExplorerComposite openExplorer() {
		// Disposes the shell of a view left by an earlier test, so the shell found next holds only
		// the new explorer.
		Shell old = shellOf(ViewInternalUtil.getViewPart(EnterpriseSpaceView.ID, ""));
		if (old != null) {
			old.dispose();
		}
		Shell shell = shellOf(ViewInternalUtil.showView(EnterpriseSpaceView.ID));
		dispatch();
		return (EnterpriseSpaceExplorerComposite) shell.getChildren()[0];
	}

	private static Shell shellOf(Object part) {
		for (Shell shell : Display.getDefault().getShells()) {
			// A view's shell is recognised by holding the part as its data; a null part matches
			// nothing.
			if (part != null && shell.getData() == part) {
				return shell;
			}
		}
		return null;
	}

	public static void dispatch() {
		Display display = Display.getDefault();
		// Stops as soon as readAndDispatch reports no more work; it never waits for timers.
		while (display.readAndDispatch()) {
		}
	}

	/** Runs the event loop until the condition holds, at most ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Sleeps 20 ms only when no event was waiting. An interrupt ends the wait with false.
			if (!Display.getDefault().readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		// Checked once more after the deadline, so a condition that becomes true at the last
		// moment still counts.
		return condition.getAsBoolean();
	}

	/** Selects the model in the folder tree, as a click would. */
	public static void select(EnterpriseSpaceExplorerComposite explorer, BaseSpaceModel model) {
		explorer.getTrvFolder().setSelection(new StructuredSelection(model), true);
		dispatch();
	}

	/** Selects the table row of that name, as a click would, and returns its model. */
	public static BaseSpaceModel selectRow(EnterpriseSpaceExplorerComposite explorer, String name) {
		for (TableItem item : explorer.getTblViewFile().getTable().getItems()) {
			if (item.getText().equals(name)) {
				explorer.getTblViewFile().setSelection(new StructuredSelection(item.getData()));
				// Setting a viewer's selection in code sends no SWT Selection event, so one is
				// fired by hand for the table's listeners.
				explorer.getTblViewFile().getTable().notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
				return (BaseSpaceModel) item.getData();
			}
		}
		return null;
	}

	/** The table's row names, in order. */
	public static String rows(EnterpriseSpaceExplorerComposite explorer) {
		StringBuilder names = new StringBuilder();
		for (TableItem item : explorer.getTblViewFile().getTable().getItems()) {
			names.append(names.length() > 0 ? "," : "").append(item.getText());
		}
		return names.toString();
	}

	/**
	 * Answers the next modal dialog: types text into its first text box when text is not null, then
	 * presses the button whose text starts with button.
	 */
	public static void answer(String button, String text) {
		Display display = Display.getDefault();
		// Runs from a timer because the dialog it answers opens modally after answer returns and
		// blocks the test until it closes.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				Shell[] shells = display.getShells();
				Shell shell = null;
				Button target = null;
				// Searches from the newest shell backward and takes the first visible one holding
				// the button.
				for (int i = shells.length - 1; i >= 0 && target == null; i--) {
					shell = shells[i];
					target = shell.isVisible() ? find(shell, Button.class, button) : null;
				}
				if (target == null) {
					// No such dialog yet, so it tries again every 200 ms until one appears.
					display.timerExec(200, this);
					return;
				}
				Text input = find(shell, Text.class, null);
				if (text != null && input != null) {
					input.setText(text);
				}
				target.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
			// A non-null text is matched only against Button labels with the & mnemonic marks
			// removed. A null text matches the first control of the type.
			if (type.isInstance(child) && (text == null || ((Button) child).getText().replace("&", "").startsWith(text))) {
				return (T) child;
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
