// Stand-in for the platform's view extension action contract.
package com.drametia.atom.shell.extensionpoint;

public interface IViewExtendAction {

	void doAction(Object data);

	String readWorkCatalog();
}
