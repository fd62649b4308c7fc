/*
 * Builds a breadcrumb of projects and folders, sorted folder-first by name, with files filtered
 * out. It creates the data provider that configFileTableViewer hands on to the file table.
 */
package com.drametia.enterprisespace.breadcrumb;

import nu.bibi.breadcrumb.BreadcrumbViewer;

import org.eclipse.swt.widgets.Composite;

/**
 * Breadcrumb of the space's projects and folders. Its data provider is shared with the folder tree
 * and the file table.
 */
public class EnterpriseSpaceFileBreadcrumbViewer extends BreadcrumbViewer {
	private final EnterpriseSpaceDataProvider dataProvider = new EnterpriseSpaceDataProvider();

	public EnterpriseSpaceFileBreadcrumbViewer(Composite parent, int style) {
		super(parent, style);
		setContentProvider(new EnterpriseSpaceContentProvider(dataProvider));
		setLabelProvider(new EnterpriseSpaceLabelProvider());
		setComparator(new EnterpriseSpaceFileComparator());
		addFilter(new EnterpriseSpaceTreeFilter());
	}

	/**
	 * Handing out this instance lets the table reuse nodes already loaded here.
	 */
	public EnterpriseSpaceDataProvider getDataProvider() {
		return dataProvider;
	}
}
