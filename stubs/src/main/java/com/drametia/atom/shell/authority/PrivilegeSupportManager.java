// Stand-in for the platform's privilege support registry: the parts that follow privilege changes.
package com.drametia.atom.shell.authority;

import com.drametia.mole.filemanager.intf.IPrivilegeSupport;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeSupportManager {

	private static PrivilegeSupportManager instance = new PrivilegeSupportManager();
	private List<IPrivilegeSupport> supports = new ArrayList<IPrivilegeSupport>();

	public static PrivilegeSupportManager getInstance() {
		return instance;
	}

	public void addSupport(IPrivilegeSupport support) {
		supports.add(support);
	}

	public boolean contain(IPrivilegeSupport support) {
		return supports.contains(support);
	}
}
