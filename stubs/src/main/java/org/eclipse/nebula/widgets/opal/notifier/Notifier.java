// Stand-in for the maker's Opal notifier: a popup near the bottom-right of the screen that closes itself; UI thread only.
package org.eclipse.nebula.widgets.opal.notifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class Notifier {

	private static final int DELAY = 4000;
	/** The popups on screen, stacked upwards. */
	private static List<Shell> popups = new ArrayList<Shell>();

	public static void notify(Shell parent, NotificationType type, String title, String text) {
		Display display = parent != null ? parent.getDisplay() : Display.getDefault();
		Shell popup = new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS | SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		popup.setLayout(layout);
		popup.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		popup.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		popup.setBackgroundMode(SWT.INHERIT_FORCE);
		Label lblIcon = new Label(popup, SWT.NONE);
		lblIcon.setImage(display.getSystemImage(type.icon));
		lblIcon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
		Label lblTitle = new Label(popup, SWT.NONE);
		lblTitle.setText(title == null ? "" : title);
		FontData fontData = lblTitle.getFont().getFontData()[0];
		Font bold = new Font(display, fontData.getName(), fontData.getHeight(), SWT.BOLD);
		lblTitle.setFont(bold);
		lblTitle.setForeground(popup.getForeground());
		Label lblText = new Label(popup, SWT.WRAP);
		lblText.setText(text == null ? "" : text);
		lblText.setForeground(popup.getForeground());
		lblText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

		Point size = popup.computeSize(300, SWT.DEFAULT);
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		int bottom = area.y + area.height;
		for (Shell open : popups) {
			bottom = Math.min(bottom, open.getLocation().y);
		}
		popup.setBounds(area.x + area.width - size.x - 10, bottom - size.y - 10, size.x, size.y);
		popups.add(popup);
		popup.addDisposeListener(e -> {
			popups.remove(popup);
			bold.dispose();
		});
		lblText.addListener(SWT.MouseDown, e -> popup.dispose());
		popup.setVisible(true);
		display.timerExec(DELAY, () -> {
			if (!popup.isDisposed()) {
				popup.dispose();
			}
		});
	}
}
