// Stand-in for the host's project event listener.
package com.drametia.mole.project.projectmanager;

import com.drametia.atom.cost.business.project.Project;

public interface IPrjEventListener {

	void trigger(Project project, ProjectEvent projectEvent);
}
