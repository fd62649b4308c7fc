/*
 * Lets only folder and project models through, dropping files and anything that is not a model;
 * the breadcrumb uses it to hide files.
 */
package com.drametia.enterprisespace.breadcrumb;

import com.drametia.enterprisespace.model.BaseSpaceModel;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Keeps the root, projects and folders; files are hidden.
 */
public class EnterpriseSpaceTreeFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof BaseSpaceModel) {
			BaseSpaceModel model = (BaseSpaceModel) element;
			return model.isFolder() || model.isProject();
		}
		return false;
	}
}
