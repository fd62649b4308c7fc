/*
 * Extends the explorer toolbar with New and Rename actions. The popup menu and the toolbar add the
 * shared actions in the same order, and the menu also adds Rename, a separator and Refresh. Both
 * builders call createNewAction, so the single New action is built by whichever runs first.
 * checkActionState enables New only for a non-root model before running the base checks.
 */
package com.drametia.enterprise.space;

import com.drametia.enterprise.space.action.NewAction;
import com.drametia.enterprise.space.action.RenameAction;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileRootModel;

import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Composite;

public class EnterpriseSpaceExplorerToolBarComposite extends EnterpriseSpaceToolBarComposite {
	/**
	 * Created lazily by createNewAction and shared by the menu and the toolbar.
	 */
	private NewAction actNew;

	@Override
	protected void addAction2PopMenuFileTable() {
		menuMgr.add(createActionContributionItem(actUpLoad));
		menuMgr.add(createActionContributionItem(actDownLoad));
		menuMgr.add(createActionContributionItem(actSyn));
		createNewAction();
		menuMgr.add(createActionContributionItem(actOpen));
		menuMgr.add(createActionContributionItem(actNew));
		menuMgr.add(createActionContributionItem(actUndo));

		menuMgr.add(createActionContributionItem(actDel));
		// Each time the menu is built, a new RenameAction is bound to the explorer's file table.
		menuMgr.add(createActionContributionItem(new RenameAction(explor.getTblViewFile(), explor)));
		menuMgr.add(new Separator());
		menuMgr.add(createActionContributionItem(actRefresh));
	}

	@Override
	protected void addAction2ToolbarManager() {
		tbMgr.add(createActionContributionItem(actUpLoad));
		tbMgr.add(createActionContributionItem(actDownLoad));
		tbMgr.add(createActionContributionItem(actSyn));
		createNewAction();
		tbMgr.add(createActionContributionItem(actOpen));
		tbMgr.add(createActionContributionItem(actNew));
		tbMgr.add(createActionContributionItem(actUndo));
		tbMgr.add(createActionContributionItem(actDel));
	}

	/**
	 * Creates the New action only once, bound to the breadcrumb viewer. Without this guard the
	 * menu and the toolbar would each hold a separate instance.
	 */
	private void createNewAction() {
		if (actNew == null) {
			actNew = new NewAction(explor.getExplorerViewr(), explor);
		}
	}

	@Override
	protected void doTableFileDoubleClick() {
		// Double-clicking a file in the table opens it.
		actOpen.run();
	}

	public EnterpriseSpaceExplorerToolBarComposite(Composite parent) {
		super(parent);
	}

	@Override
	protected void checkActionState(BaseSpaceModel dataModel) {
		if (!(dataModel instanceof EnterpriseSpaceFileRootModel)
				&& dataModel != null) {
			actNew.setEnabled(true);
		} else {
			actNew.setEnabled(false);
		}

		super.checkActionState(dataModel);
	}
}
