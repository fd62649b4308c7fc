// Stand-in for the platform's sign-in service interface: only the members this project calls.
package com.drametia.atom.cost.business.intf;

public interface IPrivilegeService {

	String getCurUserID();

	String getCurToken();
}
