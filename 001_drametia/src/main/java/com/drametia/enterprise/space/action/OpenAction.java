/*
 * Opens the selected entry of the enterprise space view. A folder becomes the explorer's input,
 * and a project that is already open shows its detail view. Otherwise the file's cloud record is
 * fetched again to choose one of three paths: open the local copy, download it, or ask what to do
 * with local edits. Downloading comes from the inherited DownloadEnterpriseSpaceMqdAction, and
 * afterDownLoad opens a downloaded file on the UI thread.
 */
package com.drametia.enterprise.space.action;

import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.EnterpriseSpaceActivator;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.AuthorityType;
import com.drametia.enterprisespace.util.ImageUtil;
import com.drametia.mole.molemanager.ui.action.OpenSelectProjectAction;
import com.drametia.mole.project.projectmanager.ProjectHelper;
import com.drametia.mole.project.projectmanager.ProjectHelperManager;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.opal.dialog.ChoiceItem;
import org.eclipse.nebula.widgets.opal.dialog.Dialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class OpenAction extends DownloadEnterpriseSpaceMqdAction {

    public OpenAction(Viewer viewer, IEnterpriseSpaceExplor refresh) {
        super(viewer, refresh);
    }
	
	@Override
	public void run() {
		BaseSpaceModel selectedModel = getSelectFileModel();
		// Only file models can be opened; any other selection is ignored without a message.
		if(!(selectedModel instanceof EnterpriseSpaceFileModel)){
			return;
		}
		EnterpriseSpaceFileModel selectFileModel = (EnterpriseSpaceFileModel)selectedModel;
		// Folders skip the permission check and only navigate.
		if(selectFileModel.isFolder()){
			openFolder(selectFileModel);
			return;
		}
		if(!hasAutority(selectFileModel.getProjectId(), getLastParentFolderId(selectFileModel), AuthorityType.EDIT_FOLDER)){
			return;
		}
		
		//工程已打开时直接显示工程详情
		File file = getLocalSpaceFile(selectFileModel);
		// A non-null helper means the project at this local path is already loaded, so it is shown
		// rather than opened a second time.
		ProjectHelper openHelper = ProjectHelperManager.getInstance().getProjectHelper(file);
		if (openHelper != null) {
			OpenSelectProjectAction.showProjectDetailView(openHelper);
			return;
		}
		
		EnterpriseSpaceFileModel yunfile = EnterpriseSpaceFileUtil.refetchYunFileMolde(selectFileModel);
		
		// A null record means the file is gone from the cloud. An existing local copy still opens,
		// otherwise the user is told it was deleted, and in both cases the inherited run follows.
		if(yunfile == null){
			if(file.exists()){
				WorkTZManager.getManager().openProject(viewer.getControl().getShell(), file.getPath());
			}
			else{
				openInfomation("打开工程", "工程已经被删除，请重新选择工程。");
			}
			super.run();
			return;
		}else{
			// The model returned by synLocal replaces the selection, and doProcessLocalFile checks
			// that model's isLocalModify.
			selectFileModel = EnterpriseSpaceFileUtil.synLocal(yunfile, false);
		}		
	
		if(file.exists()){
			doProcessLocalFile(file, selectFileModel);
		}
		else{//直接下载
			// With no local copy, the file is downloaded to the path the local copy would have
			// had.
			doDownLoadYunFile(selectFileModel, file.getPath());
		}
	}

	private void doProcessLocalFile(File file, EnterpriseSpaceFileModel yunFileModel) {
		// An unmodified local copy opens at once without asking.
		if(!yunFileModel.isLocalModify()) {
			WorkTZManager.getManager().openProject(viewer.getControl().getShell(), file.getPath());
			return;
		}
		int choice = Dialog.choice(viewer.getControl().getShell(), "本地已修改工程文件，您希望如何处理本地修改的工程文件?","", 0, new ChoiceItem[] {
				new ChoiceItem("打开本地工程", "直接打开本地工程文件。"),
				new ChoiceItem("重新下载", "重新从示例云服务器下载工程文件。\n(注意：本地修改过的文件将被删除。)"),
				new ChoiceItem("取消", "再考虑下。")});
		// Choice 0 opens the local project and 1 downloads again over the local file. Choice 2
		// (cancel), or any other value, falls through and does nothing.
		switch(choice) {
			case 0:
				WorkTZManager.getManager().openProject(viewer.getControl().getShell(), file.getPath());
				break;
			case 1:
				doDownLoadYunFile(yunFileModel, file.getPath());
				break;
		}
	}

	public void openFolder(EnterpriseSpaceFileModel selectFileModel){
		// Shows the folder's contents in the explorer and selects the same folder in the tree, so
		// both panes agree.
		refresh.getExplorerViewr().setInput(selectFileModel);
		refresh.getTrvFolder().setSelection(new StructuredSelection(selectFileModel));
	}


	public String getText() {
		return "打开(&O)";
	}

	public void afterDownLoad(final String fileName) {
		// Opening is posted to the UI thread with asyncExec because it needs a shell, and the
		// active shell is looked up only when the Runnable runs.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				WorkTZManager.getManager().openProject(Display.getDefault().getActiveShell(), fileName);
                EnterpriseSpaceActivator.openYunFile(new File(fileName));
			}
			
		});
	}
	
	public ImageDescriptor getImageDescriptor() {
		Image dirImage = ImageUtil.getImage("打开.png");
		if (dirImage != null)
			return  ImageDescriptor.createFromImage(dirImage);
		return super.getImageDescriptor();
	}
	
}
