// Stand-in for the platform's privilege support contract: told when the user's privileges change.
package com.drametia.mole.filemanager.intf;

public interface IPrivilegeSupport {

	void changeStatus();
}
