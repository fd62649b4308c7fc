// Stand-in for the host's project manager: the open project helpers, the listeners, and fireEvent for the host's SAVE and CLOSE.
package com.drametia.mole.project.projectmanager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectHelperManager {

	private static ProjectHelperManager instance = new ProjectHelperManager();
	private List<ProjectHelper> helpers = new CopyOnWriteArrayList<ProjectHelper>();
	private List<IPrjEventListener> listeners = new CopyOnWriteArrayList<IPrjEventListener>();

	public static ProjectHelperManager getInstance() {
		return instance;
	}

	public void addProjectHelper(ProjectHelper helper) {
		helpers.add(helper);
	}

	public void removeProjectHelper(ProjectHelper helper) {
		helpers.remove(helper);
	}

	/** The open helper of that file (same canonical path), or null. */
	public ProjectHelper getProjectHelper(File file) {
		String path = canonical(file);
		for (ProjectHelper helper : helpers) {
			if (canonical(helper.getFile()).equals(path)) {
				return helper;
			}
		}
		return null;
	}

	public void addListener(IPrjEventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IPrjEventListener listener) {
		listeners.remove(listener);
	}

	/** The host's way to tell the listeners that a project was saved or closed. */
	public void fireEvent(ProjectHelper helper, ProjectEvent event) {
		for (IPrjEventListener listener : listeners) {
			listener.trigger(helper.getProject(), event);
		}
	}

	private static String canonical(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}
}
