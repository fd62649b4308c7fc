// Stand-in for the host's project events.
package com.drametia.mole.project.projectmanager;

public enum ProjectEvent {
	SAVE, CLOSE
}
