/*
 * Uploads the cached copy of the selected file when it is a local addition or modification and the
 * user may edit its innermost folder. It then records the copy as synced and refreshes the
 * explorer.
 */
package com.drametia.enterprise.space.action;

import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.AuthorityType;
import com.drametia.enterprisespace.util.ImageUtil;
import com.drametia.enterprisespace.util.OrbServiceManager;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Uploads a locally added or locally modified file to its folder and records the cache as synced.
 */
public class SyncSpaceFileAction extends EnterpriseSpaceFileBaseAction {

	public SyncSpaceFileAction(TableViewer viewer, IEnterpriseSpaceExplor refresh) {
		super(viewer, refresh);
	}

	@Override
	public void run() {
		BaseSpaceModel selectModel = getSelectFileModel();
		if (!(selectModel instanceof EnterpriseSpaceFileModel) || selectModel.isFolder()) {
			openInfomation("同步文件", "请选择要上传的文件。");
			return;
		}
		EnterpriseSpaceFileModel selectFileModel = (EnterpriseSpaceFileModel) selectModel;
		// Files already in the synced state are refused, as there is nothing to send.
		if (!selectFileModel.isLocal() && !selectFileModel.isLocalModify()) {
			openInfomation("同步文件", "文件未在本地新增或修改，无需上传。");
			return;
		}
		if (!hasAutority(selectFileModel.getProjectId(), getLastParentFolderId(selectFileModel), AuthorityType.EDIT_FOLDER)) {
			return;
		}
		File local = getLocalSpaceFile(selectFileModel);
		// The upload goes into the file's parent, and a failure stops here without touching the
		// sync record.
		if (!OrbServiceManager.uploadFile(selectFileModel.getProjectId(), selectFileModel.getParentId(), local)) {
			return;
		}
		// The record takes the copy's own MD5, so once the server's hash for the file matches,
		// synLocal clears both flags and the row shows the synced mark.
		EnterpriseSpaceFileUtil.genSynFile(local, EnterpriseSpaceFileUtil.md5(local));
		super.run();
	}

	@Override
	public String getText() {
		return "同步";
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		Image image = ImageUtil.getImage("sync.png");
		if (image != null) {
			return ImageDescriptor.createFromImage(image);
		}
		return super.getImageDescriptor();
	}
}
