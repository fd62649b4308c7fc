// Stand-in for the platform's progress dialog: JFace's ProgressMonitorDialog with a title.
package com.drametia.basic.ui.progress;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

public class ProgressDialog extends ProgressMonitorDialog {

	private String title;

	public ProgressDialog(Shell parent, String title) {
		super(parent);
		this.title = title;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}
}
