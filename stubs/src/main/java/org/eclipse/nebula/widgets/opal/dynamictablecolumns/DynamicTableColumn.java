// Stand-in for the maker's Opal dynamic column: a width given as "50%" (of the table's client width) or "80px".
package org.eclipse.nebula.widgets.opal.dynamictablecolumns;

import org.eclipse.swt.widgets.TableColumn;

public class DynamicTableColumn extends TableColumn {

	private DynamicTable table;
	/** The percent width, or -1 for a fixed width. */
	private int percent = -1;

	public DynamicTableColumn(DynamicTable table, int style) {
		super(table, style);
		this.table = table;
	}

	public void setWidth(String width) {
		String value = width.trim().toLowerCase();
		if (value.endsWith("%")) {
			percent = Integer.parseInt(value.substring(0, value.length() - 1).trim());
			fit(table.getClientArea().width);
		} else {
			percent = -1;
			setWidth(Integer.parseInt(value.replace("px", "").trim()));
		}
	}

	void fit(int tableWidth) {
		if (percent >= 0) {
			setWidth(tableWidth * percent / 100);
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
