/*
 * Adds a toolbar button described by an extension configuration element. On each click it
 * registers any privilege supports not yet registered, then shows the view named by the element's
 * first view child.
 */
package com.drametia.enterprisespace.action;

import com.drametia.atom.shell.authority.PrivilegeSupportManager;
import com.drametia.atom.shell.extensionpoint.BaseUIFuncExtendUtil;
import com.drametia.basic.ui.workbench.ViewInternalUtil;
import com.drametia.enterprisespace.EnterpriseSpaceActivator;
import com.drametia.mole.filemanager.intf.IPrivilegeSupport;
import com.drametia.mole.resourcemanager.ResourceManager;
import com.drametia.support.tools.CollectionUtil;

import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class EnterpriseSpaceTZExtensionAction{
	public void run(ToolBar toolBar,final IConfigurationElement configurationElement){
		// Inserts at index 2, so the toolbar must already hold at least two items or SWT rejects
		// the index.
		ToolItem toolItem = new ToolItem(toolBar, SWT.NONE,2);
		toolItem.setText(configurationElement.getAttribute("name"));
		toolItem.setImage(ResourceManager.getImage(EnterpriseSpaceActivator.class, configurationElement.getAttribute("icon")));
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				IConfigurationElement[] childConfigElements = configurationElement.getChildren("view");
				// Elements without a view child leave the button inert.
				if(childConfigElements.length>0){
					registerPrivilegeSupport();
					String viewID = childConfigElements[0].getAttribute("id");
					ViewInternalUtil.showView(viewID);
				}
			}});
	}
	public static void registerPrivilegeSupport() {
		Collection<IPrivilegeSupport> supports = BaseUIFuncExtendUtil.getIPrivilegeSupports();
		if(CollectionUtil.isEmpty(supports))  return;
		PrivilegeSupportManager manager = PrivilegeSupportManager.getInstance();
		for (IPrivilegeSupport support : supports) {
			// Supports the manager already holds are skipped, so repeated clicks neither add
			// duplicates nor call changeStatus on them again.
			if(manager.contain(support)) continue;
			manager.addSupport(support);
			support.changeStatus();
		}
	}
}
