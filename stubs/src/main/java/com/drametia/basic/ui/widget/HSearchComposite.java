// Stand-in for the platform's search bar: a text box, a "current/total" count and up/down buttons.
package com.drametia.basic.ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class HSearchComposite extends Composite {

	/** The selected match, counting from 1; 0 means none. */
	protected int current;
	protected String searchKey;
	private int total;
	private Text txtKey;
	private Label lblNum;

	/** border: whether the text box has a border. */
	public HSearchComposite(Composite parent, String hint, boolean border) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.horizontalSpacing = 2;
		setLayout(layout);
		txtKey = new Text(this, SWT.SEARCH | (border ? SWT.BORDER : SWT.NONE));
		txtKey.setMessage(hint);
		txtKey.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtKey.addModifyListener(e -> doKeyWordChange(txtKey.getText()));
		lblNum = new Label(this, SWT.NONE);
		Button btnUp = new Button(this, SWT.ARROW | SWT.UP);
		btnUp.addListener(SWT.Selection, e -> doMove(true));
		Button btnDown = new Button(this, SWT.ARROW | SWT.DOWN);
		btnDown.addListener(SWT.Selection, e -> doMove(false));
		upateNumInfo();
	}

	/** A new key: no match is selected until the user steps. */
	protected void doKeyWordChange(String text) {
		searchKey = text;
		current = 0;
		upateNumInfo();
	}

	/** Steps to the previous or next match, wrapping within 1..total. */
	protected void doMove(boolean up) {
		if (total <= 0) {
			current = 0;
		} else if (up) {
			current = current <= 1 ? total : current - 1;
		} else {
			current = current >= total ? 1 : current + 1;
		}
		upateNumInfo();
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setTotalAndCurrentIndex(int total, int current) {
		this.total = total;
		this.current = current;
	}

	public void upateNumInfo() {
		lblNum.setText(current + "/" + total);
		layout(true);
	}
}
