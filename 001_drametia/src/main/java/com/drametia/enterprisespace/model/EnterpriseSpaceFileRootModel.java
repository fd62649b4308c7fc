/*
 * Root folder node: always a folder, with its name as its local path.
 */
package com.drametia.enterprisespace.model;

public class EnterpriseSpaceFileRootModel extends EnterpriseSpaceFileModel {
	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public String getLocalPath() {
		return getName();
	}
}
