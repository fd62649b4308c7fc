// Stand-in for the maker's Opal notification kinds.
package org.eclipse.nebula.widgets.opal.notifier;

import org.eclipse.swt.SWT;

public enum NotificationType {
	/**
	 * Only INFO here; Opal's enum also has ERROR, WARN and other kinds.
	 */
	INFO(SWT.ICON_INFORMATION);

	final int icon;

	NotificationType(int icon) {
		this.icon = icon;
	}
}
