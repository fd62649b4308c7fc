// Stand-in for the host's project detail action: brings an open project's window forward.
package com.drametia.mole.molemanager.ui.action;

import com.drametia.mole.project.projectmanager.ProjectHelper;

import org.eclipse.swt.widgets.Shell;

public class OpenSelectProjectAction {

	public static void showProjectDetailView(ProjectHelper helper) {
		Shell shell = OpenFileAction.windows.get(helper);
		if (shell != null && !shell.isDisposed()) {
			shell.setMinimized(false);
			shell.forceActive();
		}
	}
}
