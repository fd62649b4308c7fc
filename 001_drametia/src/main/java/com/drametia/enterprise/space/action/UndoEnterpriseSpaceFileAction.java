/*
 * After a confirmation, throws away the local changes to a platform file by deleting its cached
 * copy and sync record. It then refreshes so the row shows the plain synced state.
 */
package com.drametia.enterprise.space.action;

import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.ImageUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Discards the local modification of a platform file by dropping its cached copy.
 */
public class UndoEnterpriseSpaceFileAction extends EnterpriseSpaceFileBaseAction {

	public UndoEnterpriseSpaceFileAction(TableViewer viewer, IEnterpriseSpaceExplor refresh) {
		super(viewer, refresh);
	}

	@Override
	public void run() {
		BaseSpaceModel selectModel = getSelectFileModel();
		// Local additions are refused; only files the server has and that were changed locally
		// qualify.
		if (!(selectModel instanceof EnterpriseSpaceFileModel) || selectModel.isLocal()
				|| !((EnterpriseSpaceFileModel) selectModel).isLocalModify()) {
			openInfomation("放弃修改", "请选择本地修改过的平台文件。");
			return;
		}
		EnterpriseSpaceFileModel selectFileModel = (EnterpriseSpaceFileModel) selectModel;
		// A cached file that the host has open is not deleted; the user is told to close it first.
		if (projectIsOpen(selectFileModel, "放弃修改")) {
			return;
		}
		// The colour marks are stripped by openConfirm before the dialog shows.
		if (openConfirm("是否放弃文件：" + selectFileModel.getName() + "的本地修改？"
				+ "\n<color=255,0,0>(注意：本地修改过的文件将被删除。)</color>")) {
			deleteLocalFile(selectFileModel);
			super.run();
		}
	}

	@Override
	public String getText() {
		return "放弃";
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		Image image = ImageUtil.getImage("放弃.png");
		if (image != null) {
			return ImageDescriptor.createFromImage(image);
		}
		return super.getImageDescriptor();
	}
}
