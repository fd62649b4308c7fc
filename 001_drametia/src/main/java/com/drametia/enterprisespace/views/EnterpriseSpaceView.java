/*
 * Eclipse view that fills its part with an enterprise space explorer composite, registers that
 * composite with the privilege support manager, and lets callers refresh it.
 */
package com.drametia.enterprisespace.views;

import com.drametia.atom.shell.authority.PrivilegeSupportManager;
import com.drametia.enterprise.space.EnterpriseSpaceExplorerComposite;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class EnterpriseSpaceView extends ViewPart {

	public static final String ID = "com.drametia.enterprisespace.views.EnterpriseSpaceView";

	private EnterpriseSpaceExplorerComposite enterpriseSpaceExplorerComposite;

	@Override
	public void createPartControl(Composite parent) {
		enterpriseSpaceExplorerComposite = new EnterpriseSpaceExplorerComposite(parent);
		// Registration happens right after construction, so the shared manager receives the
		// composite this view just created.
		PrivilegeSupportManager.getInstance().addSupport(enterpriseSpaceExplorerComposite);
	}

	@Override
	public void setFocus() {
	}

	public void refresh() {
		// Call only after createPartControl, because the field is null until then.
		enterpriseSpaceExplorerComposite.refresh(null);
	}
}
