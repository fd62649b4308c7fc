/*
 * Feeds the viewers from an EnterpriseSpaceDataProvider: an array input is shown as it is, and a
 * model input as its loaded children. Children are fetched only when a node is opened.
 */
package com.drametia.enterprisespace.breadcrumb;

import com.drametia.enterprisespace.model.BaseSpaceModel;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content over a data provider that several viewers may share. An array input gives its
 * elements; a model input gives its children.
 */
public class EnterpriseSpaceContentProvider implements ITreeContentProvider {
	private final EnterpriseSpaceDataProvider dataProvider;

	public EnterpriseSpaceContentProvider(EnterpriseSpaceDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Anything that is not a model has no children and gets an empty array rather than null.
		if (!(parentElement instanceof BaseSpaceModel)) {
			return new Object[0];
		}
		// Delegates to the data provider, which fetches once per node.
		return dataProvider.getChildren((BaseSpaceModel) parentElement).toArray();
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof BaseSpaceModel) {
			return ((BaseSpaceModel) element).getParent();
		}
		return null;
	}

	/**
	 * Projects and folders may have children; they are loaded only when shown.
	 */
	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof BaseSpaceModel) {
			BaseSpaceModel model = (BaseSpaceModel) element;
			// Answers without loading, so an empty project or folder still shows an expander until
			// it is opened.
			return model.isProject() || model.isFolder();
		}
		return false;
	}

	/**
	 * Clears the shared data provider, so every viewer over it reloads.
	 */
	public void clearCache() {
		dataProvider.clearCache();
	}
}
