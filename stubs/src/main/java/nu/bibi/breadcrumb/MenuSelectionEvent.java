// Stand-in for the breadcrumb library's drop-down event: the chosen element as a selection.
package nu.bibi.breadcrumb;

import java.util.EventObject;

import org.eclipse.jface.viewers.ISelection;

public class MenuSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private ISelection selection;

	public MenuSelectionEvent(Object source, ISelection selection) {
		super(source);
		this.selection = selection;
	}

	public ISelection getSelection() {
		return selection;
	}
}
