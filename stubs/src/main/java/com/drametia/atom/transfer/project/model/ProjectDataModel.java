// Stand-in for the platform's project data model: the project file's path.
package com.drametia.atom.transfer.project.model;

public class ProjectDataModel {

	private String path;
	private boolean byTemplate;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isByTemplate() {
		return byTemplate;
	}
}
