// Stand-in for the platform's UI extension registry: the privilege supports the host contributes.
package com.drametia.atom.shell.extensionpoint;

import com.drametia.mole.filemanager.intf.IPrivilegeSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseUIFuncExtendUtil {

	private static List<IPrivilegeSupport> privilegeSupports = new ArrayList<IPrivilegeSupport>();

	public static Collection<IPrivilegeSupport> getIPrivilegeSupports() {
		return privilegeSupports;
	}

	/** The host's way to contribute a support. */
	public static void addIPrivilegeSupport(IPrivilegeSupport support) {
		privilegeSupports.add(support);
	}
}
