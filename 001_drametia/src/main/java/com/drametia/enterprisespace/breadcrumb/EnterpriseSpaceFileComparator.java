/*
 * Sorts space models with folders and projects before files, then by name using the viewer
 * comparator's string comparison, optionally reversed.
 */
package com.drametia.enterprisespace.breadcrumb;

import com.drametia.enterprisespace.model.BaseSpaceModel;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Folders and projects first, then files; each group by name, ascending unless descending.
 */
public class EnterpriseSpaceFileComparator extends ViewerComparator {
	private final boolean descending;

	public EnterpriseSpaceFileComparator() {
		this(false);
	}

	public EnterpriseSpaceFileComparator(boolean descending) {
		this.descending = descending;
	}

	public boolean isDescending() {
		return descending;
	}

	@Override
	public int category(Object element) {
		if (element instanceof BaseSpaceModel) {
			BaseSpaceModel model = (BaseSpaceModel) element;
			if (model.isFolder() || model.isProject()) {
				return 0;
			}
		}
		return 1;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int cat1 = category(e1);
		int cat2 = category(e2);
		if (cat1 != cat2) {
			// The group order is never reversed: in descending order, folder "b" against file "a"
			// gives 0 - 1 = -1, so the folder still comes first.
			return cat1 - cat2;
		}
		int result = getComparator().compare(getName(e1), getName(e2));
		return descending ? -result : result;
	}

	private String getName(Object element) {
		String name = element instanceof BaseSpaceModel ? ((BaseSpaceModel) element).getName() : null;
		// A missing name counts as "", which sorts before any other name when ascending.
		return name == null ? "" : name;
	}
}
