/*
 * Creates a new project under the folder or project selected in the enterprise space view. run
 * checks the selection and the edit-folder permission, then asks WorkTZManager to create the
 * project in the selection's local directory. After that it calls the inherited run, which is the
 * same call RenameAction uses to refresh.
 */
package com.drametia.enterprise.space.action;

import com.drametia.atom.constants.file.FileExtension;
import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileRootModel;
import com.drametia.enterprisespace.util.AuthorityType;
import com.drametia.enterprisespace.util.ImageUtil;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class NewMQDFileAction extends EnterpriseSpaceFileBaseAction {

    public NewMQDFileAction(Viewer viewer, IEnterpriseSpaceExplor refresh) {
        super(viewer, refresh);
    }
	
	@Override
	public void run() {
		BaseSpaceModel selectFileModel = getSelectFileModel();
		if(selectFileModel == null) {
			openInfomation("新建工程", "请选择需要创建工程的文件夹或项目。");
			return;
		}
		
		// The root model and plain files get the same message as an empty selection, so only a
		// folder or project can hold the new project.
		if(selectFileModel instanceof EnterpriseSpaceFileRootModel || (!selectFileModel.isFolder() && !selectFileModel.isProject())) {
			openInfomation("新建工程", "请选择需要创建工程的文件夹或项目。");
			return;
		}
		
		// Permission is checked against the nearest parent folder, and a false result ends the
		// action here without refreshing.
		if(!hasAutority(selectFileModel.getProjectId(), getLastParentFolderId(selectFileModel), AuthorityType.EDIT_FOLDER)){
			return;
		}
		
		WorkTZManager manager = WorkTZManager.getManager();
		File file = getLocalSpaceFile(selectFileModel);
		String prjPath = manager.createProject(file.getPath());
		// A null or blank path means no project was created, so the inherited run is skipped.
		if(prjPath == null || prjPath.trim().isEmpty()) {
			return;
		}
		super.run();
	}

	@Override
	public String getText() {
		return "新建工程文件";
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		// When no program image is found, the inherited descriptor is used instead.
		Image dirImage = ImageUtil.getProgramImage(FileExtension.FILE_EXTENSION);
        if (dirImage != null)
            return  ImageDescriptor.createFromImage(dirImage);
        return super.getImageDescriptor();
	}
	
}
