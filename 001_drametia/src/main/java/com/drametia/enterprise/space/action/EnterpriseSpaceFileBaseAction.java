/*
 * Gives the explorer's actions their shared steps: the first selected model of the viewer, message
 * and confirm dialogs on its shell, and an authority check against the server. It also gives the
 * innermost folder id of a path and reads, deletes or stamps a file's cached copy. Subclasses
 * check the selection and do their work, then call super.run so the explorer refreshes around the
 * selected model.
 */
package com.drametia.enterprise.space.action;

import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceSynData;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileRootModel;
import com.drametia.enterprisespace.util.AuthorityType;
import com.drametia.enterprisespace.util.OrbServiceManager;
import com.drametia.mole.project.projectmanager.ProjectHelperManager;
import com.drametia.support.tools.FileUtil;

import java.io.File;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;

/**
 * Base of the explorer's actions: the selection of its viewer, the user's checks and the local
 * cache. Its run refreshes the explorer.
 */
public class EnterpriseSpaceFileBaseAction extends Action {
	protected Viewer viewer;
	protected IEnterpriseSpaceExplor refresh;

	public EnterpriseSpaceFileBaseAction(Viewer viewer, IEnterpriseSpaceExplor refresh) {
		this.viewer = viewer;
		this.refresh = refresh;
	}

	@Override
	public void run() {
		refresh.refresh(getSelectFileModel());
	}

	public BaseSpaceModel getSelectFileModel() {
		// The tree's menu makes its refresh before the breadcrumb exists, so its viewer is null.
		ISelection selection = viewer == null ? null : viewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			// Only the first element counts; an empty selection or one whose first element is not
			// a BaseSpaceModel gives null.
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof BaseSpaceModel) {
				return (BaseSpaceModel) element;
			}
		}
		return null;
	}

	protected void openInfomation(String title, String msg) {
		MessageDialog.openInformation(viewer.getControl().getShell(), title, msg);
	}

	/**
	 * The dialog shows the text without its colour marks.
	 */
	protected boolean openConfirm(String msg) {
		// Strips colour tags, so "<color=255,0,0>(x)</color>" is shown as "(x)".
		return MessageDialog.openConfirm(viewer.getControl().getShell(), "确认", msg.replaceAll("</?color[^>]*>", ""));
	}

	/**
	 * Asks the server for the user's authorities on the folder and tells the user when one is
	 * missing.
	 */
	protected boolean hasAutority(String projectId, String folderId, AuthorityType type) {
		List<String> authorities = OrbServiceManager.getUserFolderAuthority(projectId, folderId);
		// The server's list holds authority names, matched against the enum constant's name.
		if (authorities.contains(type.name())) {
			return true;
		}
		openInfomation("权限不足", "您没有该文件夹的" + type.getTitle() + "权限。");
		return false;
	}

	/**
	 * The innermost folder of the model's path (itself when it is a folder), or null at a project's
	 * top.
	 */
	protected String getLastParentFolderId(BaseSpaceModel model) {
		// Walks up through file models until the root model or a node of another kind. For a file
		// in folder B inside folder A this returns B's id; for folder A itself it returns A's id.
		for (BaseSpaceModel item = model; item instanceof EnterpriseSpaceFileModel
				&& !(item instanceof EnterpriseSpaceFileRootModel); item = item.getParent()) {
			if (item.isFolder()) {
				return item.getId();
			}
		}
		return null;
	}

	protected File getLocalSpaceFile(BaseSpaceModel model) {
		return EnterpriseSpaceFileUtil.getLocalFile(model);
	}

	/**
	 * True, with a notice, when the host has the cached file open.
	 */
	protected boolean projectIsOpen(EnterpriseSpaceFileModel model, String title) {
		if (ProjectHelperManager.getInstance().getProjectHelper(getLocalSpaceFile(model)) == null) {
			return false;
		}
		openInfomation(title, "工程文件：" + model.getName() + " 已打开，请先关闭工程。");
		return true;
	}

	protected void deleteLocalFile(EnterpriseSpaceFileModel model) {
		File file = getLocalSpaceFile(model);
		// A folder is removed with its whole contents; a single file is removed together with its
		// sync record, so synLocal later finds no copy and clears both flags.
		if (file.isDirectory()) {
			FileUtil.deleteFolder(file);
		} else {
			file.delete();
			new File(EnterpriseSpaceSynData.buildSynFilePath(file.getPath(), file.getName())).delete();
		}
	}

	protected void genSynFile(EnterpriseSpaceFileModel model) {
		// Stamps the copy with the model's server hash, so synLocal reports it unchanged until its
		// content or the server's hash changes.
		EnterpriseSpaceFileUtil.genSynFile(getLocalSpaceFile(model), model.getHash());
	}
}
