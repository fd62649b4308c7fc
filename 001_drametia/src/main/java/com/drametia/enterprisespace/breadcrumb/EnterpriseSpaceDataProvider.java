/*
 * Remembers which nodes were already asked for, so the server is called at most once per node
 * until clearCache empties the set.
 */
package com.drametia.enterprisespace.breadcrumb;

import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileRootModel;
import com.drametia.enterprisespace.util.OrbServiceManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads a node's children once and sets them on the node, so getItems holds what the viewers show.
 * The root's children are the projects; a project's or folder's come from its folder on the server.
 */
public class EnterpriseSpaceDataProvider {
	/**
	 * Membership follows the models' equals and hashCode.
	 */
	private final Set<BaseSpaceModel> loaded = new HashSet<BaseSpaceModel>();

	public List<BaseSpaceModel> getChildren(BaseSpaceModel parent) {
		if (!loaded.contains(parent)) {
			if (parent instanceof EnterpriseSpaceFileRootModel) {
				parent.setItems(OrbServiceManager.getProjects());
			} else if (parent.isProject() || parent.isFolder()) {
				parent.AddItems(OrbServiceManager.getFolderAndMqdFileList(parent));
			}
			// Nodes of any other kind are marked too, and then return whatever items they already
			// hold.
			loaded.add(parent);
		}
		return parent.getItems();
	}

	public void clearCache() {
		loaded.clear();
	}
}
