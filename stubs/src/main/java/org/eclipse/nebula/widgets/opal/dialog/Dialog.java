// Stand-in for the maker's Opal dialog: a modal choice with one button per item.
package org.eclipse.nebula.widgets.opal.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class Dialog {

	/** The chosen item's index, or -1 when the dialog is closed without a choice. */
	public static int choice(Shell parent, String title, String text, int defaultIndex, ChoiceItem... items) {
		Display display = parent != null ? parent.getDisplay() : Display.getDefault();
		Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
				: new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		shell.setLayout(layout);
		Label lblTitle = new Label(shell, SWT.WRAP);
		lblTitle.setText(title);
		FontData fontData = lblTitle.getFont().getFontData()[0];
		Font bold = new Font(display, fontData.getName(), fontData.getHeight(), SWT.BOLD);
		lblTitle.setFont(bold);
		if (text != null && !text.isEmpty()) {
			new Label(shell, SWT.WRAP).setText(text);
		}
		int[] result = { -1 };
		for (int i = 0; i < items.length; i++) {
			int index = i;
			Button button = new Button(shell, SWT.PUSH);
			button.setText(items[i].getInstruction());
			button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			button.addListener(SWT.Selection, e -> {
				result[0] = index;
				shell.close();
			});
			Label lblText = new Label(shell, SWT.WRAP);
			lblText.setText(items[i].getText());
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.horizontalIndent = 20;
			lblText.setLayoutData(data);
			if (i == defaultIndex) {
				shell.setDefaultButton(button);
			}
		}
		shell.pack();
		if (parent != null) {
			shell.setLocation(parent.getLocation().x + (parent.getSize().x - shell.getSize().x) / 2,
					parent.getLocation().y + (parent.getSize().y - shell.getSize().y) / 2);
		}
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		bold.dispose();
		return result[0];
	}
}
