/*
 * Creates one FormToolkit on the default display on the first request and hands the same instance
 * to every later caller.
 */
package com.drametia.enterprise.space.control;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * One FormToolkit shared by the plug-in's widgets.
 */
public class WidgetUtil {
	private static FormToolkit toolkit;

	public static FormToolkit getToolkit() {
		if (toolkit == null) {
			toolkit = new FormToolkit(Display.getDefault());
		}
		return toolkit;
	}
}
