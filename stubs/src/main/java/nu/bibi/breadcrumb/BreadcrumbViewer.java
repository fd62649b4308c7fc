// Stand-in for the breadcrumb library's viewer: a row of items from the root down to the input, each with a drop-down of its children.
package nu.bibi.breadcrumb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

public class BreadcrumbViewer extends StructuredViewer {

	private Composite container;
	/** One label per shown element, root first; each label's data is its element. */
	private List<CLabel> items = new ArrayList<CLabel>();
	private Object selected;
	private boolean rootVisible;
	private Menu menu;
	private ListenerList<IMenuSelectionListener> menuListeners = new ListenerList<IMenuSelectionListener>();

	public BreadcrumbViewer(Composite parent, int style) {
		container = new Composite(parent, style);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.center = true;
		layout.spacing = 0;
		layout.wrap = false;
		container.setLayout(layout);
		hookControl(container);
	}

	public void setRootVisible(boolean rootVisible) {
		this.rootVisible = rootVisible;
		rebuild();
	}

	public void addMenuSelectionListener(IMenuSelectionListener listener) {
		menuListeners.add(listener);
	}

	@Override
	public Control getControl() {
		return container;
	}

	@Override
	protected void assertContentProviderType(IContentProvider provider) {
		super.assertContentProviderType(provider);
		if (!(provider instanceof ITreeContentProvider)) {
			throw new IllegalArgumentException("BreadcrumbViewer needs an ITreeContentProvider");
		}
	}

	@Override
	protected Object[] getRawChildren(Object parent) {
		ITreeContentProvider provider = (ITreeContentProvider) getContentProvider();
		Object[] children = parent == null || provider == null ? null : provider.getChildren(parent);
		return children == null ? new Object[0] : children;
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		rebuild();
	}

	@Override
	protected void internalRefresh(Object element) {
		rebuild();
	}

	/** The path from the root (when visible) down to the input, one item and one drop-down arrow each. */
	private void rebuild() {
		for (Control child : container.getChildren()) {
			child.dispose();
		}
		items.clear();
		List<Object> path = new ArrayList<Object>();
		ITreeContentProvider provider = (ITreeContentProvider) getContentProvider();
		for (Object element = getInput(); element != null && provider != null; element = provider.getParent(element)) {
			path.add(element);
		}
		Collections.reverse(path);
		if (!rootVisible && !path.isEmpty()) {
			path.remove(0);
		}
		for (Object element : path) {
			CLabel item = new CLabel(container, SWT.NONE);
			item.setData(element);
			doUpdateItem(item, element, true);
			item.addListener(SWT.MouseDown, e -> {
				if (!element.equals(selected)) {
					selected = element;
					showSelection();
					updateSelection(getSelection());
				}
			});
			item.addListener(SWT.MouseDoubleClick, e -> fireDoubleClick(new DoubleClickEvent(this, new StructuredSelection(element))));
			items.add(item);
			Button arrow = new Button(container, SWT.ARROW | SWT.RIGHT | SWT.FLAT);
			arrow.addListener(SWT.Selection, e -> showMenu(arrow, element));
		}
		showSelection();
		container.getParent().layout(true, true);
	}

	/** The element's children, filtered and sorted as the viewer is; choosing one fires menuSelect. */
	private void showMenu(Button arrow, Object element) {
		if (menu != null) {
			// already gone when its arrow was rebuilt away; dispose does nothing then
			menu.dispose();
		}
		menu = new Menu(arrow);
		for (Object child : getSortedChildren(element)) {
			MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
			menuItem.setText(getText(child));
			menuItem.setImage(getImage(child));
			menuItem.addListener(SWT.Selection, e -> {
				MenuSelectionEvent event = new MenuSelectionEvent(this, new StructuredSelection(child));
				for (IMenuSelectionListener listener : menuListeners) {
					listener.menuSelect(event);
				}
			});
		}
		menu.setLocation(arrow.toDisplay(0, arrow.getSize().y));
		menu.setVisible(true);
	}

	private String getText(Object element) {
		IBaseLabelProvider labelProvider = getLabelProvider();
		return labelProvider instanceof ILabelProvider ? ((ILabelProvider) labelProvider).getText(element) : String.valueOf(element);
	}

	private Image getImage(Object element) {
		IBaseLabelProvider labelProvider = getLabelProvider();
		return labelProvider instanceof ILabelProvider ? ((ILabelProvider) labelProvider).getImage(element) : null;
	}

	private void showSelection() {
		for (CLabel item : items) {
			boolean on = item.getData().equals(selected);
			item.setBackground(on ? item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : null);
			item.setForeground(on ? item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : null);
		}
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		return element != null && element.equals(getInput()) ? doFindItem(element) : null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		for (CLabel item : items) {
			if (item.getData().equals(element)) {
				return item;
			}
		}
		return null;
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		CLabel label = (CLabel) item;
		label.setText(getText(element));
		label.setImage(getImage(element));
	}

	@Override
	protected List getSelectionFromWidget() {
		return selected == null ? Collections.emptyList() : Collections.singletonList(selected);
	}

	@Override
	protected void setSelectionToWidget(List list, boolean reveal) {
		selected = list == null || list.isEmpty() ? null : list.get(0);
		showSelection();
	}

	/** Every item of the row is always shown. */
	@Override
	public void reveal(Object element) {
	}
}
