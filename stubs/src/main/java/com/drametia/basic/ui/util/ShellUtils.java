// Stand-in for the platform's shell helper: the shell dialogs and notices attach to.
package com.drametia.basic.ui.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ShellUtils {

	/** The display's active shell, else the first open shell, else null. */
	public static Shell getActiveShell() {
		Display display = Display.getDefault();
		Shell shell = display.getActiveShell();
		if (shell != null) {
			return shell;
		}
		for (Shell open : display.getShells()) {
			if (open.isVisible()) {
				return open;
			}
		}
		return null;
	}
}
