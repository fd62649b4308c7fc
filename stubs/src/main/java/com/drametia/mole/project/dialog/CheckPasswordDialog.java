// Stand-in for the host's project password dialog: the stand-in's project files are never encrypted.
package com.drametia.mole.project.dialog;

import com.drametia.atom.transfer.project.model.ProjectDataModel;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class CheckPasswordDialog {

	public CheckPasswordDialog(Shell shell, ProjectDataModel dataModel) {
	}

	public boolean isEncrypted() {
		return false;
	}

	public int open() {
		return Window.OK;
	}
}
