// Stand-in for the maker's Opal dynamic table: a Table whose columns' percent widths follow its width.
package org.eclipse.nebula.widgets.opal.dynamictablecolumns;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DynamicTable extends Table {

	public DynamicTable(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.Resize, e -> fitColumns());
	}

	void fitColumns() {
		for (TableColumn column : getColumns()) {
			if (column instanceof DynamicTableColumn) {
				((DynamicTableColumn) column).fit(getClientArea().width);
			}
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
