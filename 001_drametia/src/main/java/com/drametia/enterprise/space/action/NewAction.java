/*
 * A toolbar action with a drop-down: pressing it creates a folder under the breadcrumb's selected
 * project or folder, and its menu lists that folder command and a new-file action. Creating a
 * folder checks the selection and the user's edit authority on the innermost folder, then asks for
 * a name and calls the server. On success it refreshes the explorer through the base run.
 */
package com.drametia.enterprise.space.action;

import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceFileBreadcrumbViewer;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileRootModel;
import com.drametia.enterprisespace.util.AuthorityType;
import com.drametia.enterprisespace.util.ImageUtil;
import com.drametia.enterprisespace.util.OrbServiceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Drop-down New: its own run makes a folder in the breadcrumb's current project or folder; its
 * menu offers that and a new project file.
 */
public class NewAction extends EnterpriseSpaceFileBaseAction implements IMenuCreator {
	/**
	 * Delegates to the outer run, so the menu item and the button do the same work.
	 */
	private final Action actNewFolder = new Action("新建文件夹") {
		@Override
		public void run() {
			NewAction.this.run();
		}
	};
	private final NewMQDFileAction actNewFile;
	private Menu menu;

	public NewAction(EnterpriseSpaceFileBreadcrumbViewer viewer, IEnterpriseSpaceExplor refresh) {
		super(viewer, refresh);
		actNewFile = new NewMQDFileAction(viewer, refresh);
		setMenuCreator(this);
	}

	@Override
	public void run() {
		BaseSpaceModel folder = getSelectFileModel();
		if (folder == null || folder instanceof EnterpriseSpaceFileRootModel || (!folder.isFolder() && !folder.isProject())) {
			openInfomation("新建文件夹", "请选择需要创建文件夹的文件夹或项目。");
			return;
		}
		if (!hasAutority(folder.getProjectId(), getLastParentFolderId(folder), AuthorityType.EDIT_FOLDER)) {
			return;
		}
		InputDialog nameDialog = new InputDialog(viewer.getControl().getShell(), "新建文件夹", "请输入文件夹名称", "新建文件夹",
				new IInputValidator() {
					@Override
					public String isValid(String newText) {
						// Returning null accepts the text; a message disables OK and is shown in
						// the dialog.
						if (newText == null || newText.trim().isEmpty()) {
							return "名称不能为空";
						}
						if (!RenameAction.checkFileNameLegality(newText)) {
							return "名称包含非法字符(\\/:*?\"<>|)";
						}
						return null;
					}
				});
		if (nameDialog.open() != Window.OK) {
			return;
		}
		// The name is trimmed before it is sent, and the explorer is refreshed only when the
		// server reports success.
		if (OrbServiceManager.newFolder(folder.getProjectId(), getLastParentFolderId(folder), nameDialog.getValue().trim())) {
			super.run();
		}
	}

	@Override
	public String getText() {
		return "新建";
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		// Falls back to the action's own descriptor when the icon cannot be loaded.
		Image image = ImageUtil.getImage("新建.png");
		if (image != null) {
			return ImageDescriptor.createFromImage(image);
		}
		return super.getImageDescriptor();
	}

	@Override
	public Menu getMenu(Control parent) {
		// Only one drop-down menu is kept; the previous one is disposed before a new one is built.
		dispose();
		menu = new Menu(parent);
		fillMenu(menu);
		return menu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		Menu subMenu = new Menu(parent);
		fillMenu(subMenu);
		return subMenu;
	}

	private void fillMenu(Menu parent) {
		// Index -1 appends each item at the end of the menu.
		new ActionContributionItem(actNewFolder).fill(parent, -1);
		new ActionContributionItem(actNewFile).fill(parent, -1);
	}

	@Override
	public void dispose() {
		if (menu != null) {
			menu.dispose();
			menu = null;
		}
	}
}
