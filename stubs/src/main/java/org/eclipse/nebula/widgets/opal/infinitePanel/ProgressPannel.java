// Stand-in for the maker's Opal progress panel: runs doTask() on a worker thread under a small modeless panel, then afterTask() and the messages on the UI thread.
package org.eclipse.nebula.widgets.opal.infinitePanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.nebula.widgets.opal.notifier.NotificationType;
import org.eclipse.nebula.widgets.opal.notifier.Notifier;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public abstract class ProgressPannel {

	private Shell parent;
	private String runningMsg;
	private String doneMsg;
	private List<String> msgs = Collections.synchronizedList(new ArrayList<String>());

	/** The task starts once the subclass is constructed (posted with asyncExec). */
	public ProgressPannel(Shell parent, String runningMsg, String doneMsg) {
		this.parent = parent;
		this.runningMsg = runningMsg;
		this.doneMsg = doneMsg;
		Display display = parent != null ? parent.getDisplay() : Display.getDefault();
		display.asyncExec(() -> start(display));
	}

	public abstract void doTask();

	public void afterTask() {
	}

	/** A message shown when the task is over instead of the done text. */
	public void addMsg(String msg) {
		msgs.add(msg);
	}

	private void start(Display display) {
		Shell panel = parent != null && !parent.isDisposed() ? new Shell(parent, SWT.TOOL | SWT.ON_TOP)
				: new Shell(display, SWT.TOOL | SWT.ON_TOP);
		panel.setLayout(new GridLayout(1, false));
		new Label(panel, SWT.NONE).setText(runningMsg);
		new ProgressBar(panel, SWT.INDETERMINATE).setLayoutData(new GridData(240, SWT.DEFAULT));
		panel.pack();
		if (parent != null && !parent.isDisposed()) {
			panel.setLocation(parent.getLocation().x + (parent.getSize().x - panel.getSize().x) / 2,
					parent.getLocation().y + (parent.getSize().y - panel.getSize().y) / 2);
		}
		panel.open();
		Thread worker = new Thread(() -> {
			try {
				doTask();
			} catch (RuntimeException e) {
				e.printStackTrace();
				addMsg(String.valueOf(e.getMessage()));
			} finally {
				display.asyncExec(() -> finish(panel));
			}
		}, "ProgressPannel");
		worker.setDaemon(true);
		worker.start();
	}

	private void finish(Shell panel) {
		panel.dispose();
		afterTask();
		String text = msgs.isEmpty() ? doneMsg : String.join("\n", msgs);
		Notifier.notify(parent != null && !parent.isDisposed() ? parent : null, NotificationType.INFO, "提示", text);
	}
}
