/*
 * Lets the user pick a project file on disk and upload it into the breadcrumb's selected project
 * or folder, after the same selection and authority checks as NewAction. After a successful upload
 * the file is copied into the matching cache folder and stamped with its MD5, and the explorer is
 * refreshed.
 */
package com.drametia.enterprise.space.action;

import com.drametia.atom.constants.file.FileExtension;
import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceFileBreadcrumbViewer;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileRootModel;
import com.drametia.enterprisespace.util.AuthorityType;
import com.drametia.enterprisespace.util.ImageUtil;
import com.drametia.enterprisespace.util.OrbServiceManager;
import com.drametia.support.tools.FileUtil;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Uploads a project file chosen on disk into the breadcrumb's current project or folder and keeps
 * a synced copy in the cache.
 */
public class UploadEnterpriseSpaceFileAction extends EnterpriseSpaceFileBaseAction {

	public UploadEnterpriseSpaceFileAction(EnterpriseSpaceFileBreadcrumbViewer viewer, IEnterpriseSpaceExplor refresh) {
		super(viewer, refresh);
	}

	@Override
	public void run() {
		BaseSpaceModel folder = getSelectFileModel();
		if (folder == null || folder instanceof EnterpriseSpaceFileRootModel || (!folder.isFolder() && !folder.isProject())) {
			openInfomation("上传工程", "请选择要上传到的项目或文件夹。");
			return;
		}
		if (!hasAutority(folder.getProjectId(), getLastParentFolderId(folder), AuthorityType.EDIT_FOLDER)) {
			return;
		}
		FileDialog fileDialog = new FileDialog(viewer.getControl().getShell(), SWT.OPEN);
		fileDialog.setText("选择工程文件");
		// Only project file extensions are offered, starting in the work area folder.
		fileDialog.setFilterExtensions(new String[] { FileExtension.getFileFilter() });
		fileDialog.setFilterNames(new String[] { FileExtension.getFileFilterName() });
		fileDialog.setFilterPath(WorkTZManager.getManager().getWorkAreaPath());
		// open returns null when the dialog is cancelled, and then nothing is uploaded.
		String path = fileDialog.open();
		if (path != null) {
			upload(folder, new File(path));
		}
	}

	/** Uploads the picked file into the folder, copies it into the cache with its record, refreshes. */
	void upload(BaseSpaceModel folder, File file) {
		// Names are compared ignoring case among the folder's loaded items; declining to overwrite
		// any match cancels the whole upload.
		for (BaseSpaceModel item : folder.getItems()) {
			if (file.getName().equalsIgnoreCase(item.getName())
					&& !openConfirm("已存在同名文件：" + item.getName() + "，是否覆盖？")) {
				return;
			}
		}
		if (!OrbServiceManager.uploadFile(folder.getProjectId(), getLastParentFolderId(folder), file)) {
			return;
		}
		// The cache copy sits under the folder's own cached directory and has the picked file's
		// name.
		File local = new File(getLocalSpaceFile(folder), file.getName());
		// The sync record is written only when the copy succeeded; the refresh runs either way,
		// since the server now has the file.
		if (FileUtil.copyFile(file, local)) {
			EnterpriseSpaceFileUtil.genSynFile(local, EnterpriseSpaceFileUtil.md5(local));
		}
		super.run();
	}

	@Override
	public String getText() {
		return "上传";
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		Image image = ImageUtil.getImage("上传.png");
		if (image != null) {
			return ImageDescriptor.createFromImage(image);
		}
		return super.getImageDescriptor();
	}
}
