// Stand-in for the platform's sign-in service: the user id and token come from the system properties "orb.user.id" and "orb.user.token".
package com.drametia.atom.cost.business.impl;

import com.drametia.atom.cost.business.intf.IPrivilegeService;

public class LocalPrivilegeService implements IPrivilegeService {

	public String getCurUserID() {
		return System.getProperty("orb.user.id", "admin");
	}

	public String getCurToken() {
		return System.getProperty("orb.user.token", "local-token");
	}
}
