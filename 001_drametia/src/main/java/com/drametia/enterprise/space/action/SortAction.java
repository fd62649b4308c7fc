/*
 * Toggles the file table's order by giving it a comparator of the opposite direction;
 * EnterpriseSpaceFileComparator keeps folders and projects ahead of files either way.
 */
package com.drametia.enterprise.space.action;

import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceFileComparator;
import com.drametia.enterprisespace.util.ImageUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.graphics.Image;

/**
 * Flips the file table between ascending and descending names; folders stay first.
 */
public class SortAction extends EnterpriseSpaceFileBaseAction {

	public SortAction(TableViewer viewer, IEnterpriseSpaceExplor refresh) {
		super(viewer, refresh);
	}

	@Override
	public void run() {
		TableViewer tableViewer = (TableViewer) viewer;
		ViewerComparator comparator = tableViewer.getComparator();
		// Any comparator that is not ours counts as ascending, so the first press after
		// configFileTableViewer gives descending and the next gives ascending again. Setting the
		// comparator re-sorts the table, and the base run is not called, so nothing is reloaded.
		boolean descending = comparator instanceof EnterpriseSpaceFileComparator
				&& ((EnterpriseSpaceFileComparator) comparator).isDescending();
		tableViewer.setComparator(new EnterpriseSpaceFileComparator(!descending));
	}

	@Override
	public String getText() {
		return "排序";
	}

	@Override
	public String getToolTipText() {
		return "按名称升序/降序排列";
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		Image image = ImageUtil.getImage("排序.png");
		if (image != null) {
			return ImageDescriptor.createFromImage(image);
		}
		return super.getImageDescriptor();
	}
}
