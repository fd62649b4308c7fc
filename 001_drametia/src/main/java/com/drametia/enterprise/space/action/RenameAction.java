/*
 * Renames the selected file or folder in the enterprise space view. run asks for a new name in an
 * InputDialog and, for files, checks for a sibling with the same name. A model marked local is
 * then renamed only on disk. A cloud model is first checked again against the server, renamed
 * there through OrbServiceManager, and then has its local cache moved or dropped. Successful
 * renames on either path end with the inherited run, and folders are moved on disk by copying and
 * then deleting in renameDir.
 */
package com.drametia.enterprise.space.action;

import com.drametia.atom.constants.file.FileExtension;
import com.drametia.basic.ui.util.ShellUtils;
import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.OrbServiceManager;
import com.drametia.support.http.HttpRuntimeException;
import com.drametia.support.tools.FileUtil;
import com.drametia.support.tools.StringUtil;

import java.io.File;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.opal.dialog.ChoiceItem;
import org.eclipse.nebula.widgets.opal.dialog.Dialog;
import org.eclipse.nebula.widgets.opal.infinitePanel.ProgressPannel;
import org.eclipse.nebula.widgets.opal.notifier.NotificationType;
import org.eclipse.nebula.widgets.opal.notifier.Notifier;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RenameAction extends EnterpriseSpaceFileBaseAction {
	
	public RenameAction(Viewer viewer, IEnterpriseSpaceExplor explorer){ 
		super(viewer, explorer);
	}

	public void run() {
		// A selection that is not a file model, such as a project row, counts as none.
		EnterpriseSpaceFileModel selectFileModel = getSelectFileModel() instanceof EnterpriseSpaceFileModel ? (EnterpriseSpaceFileModel)getSelectFileModel() : null;
		if(selectFileModel == null){
			openInfomation("重命名", "请选择要重命名的文件或者文件夹。");
			return;
		}
		
		InputDialog newNameDialog = getRenameInputDialog(selectFileModel);
		
		// Cancel or close does nothing.
		if(newNameDialog.open() == Window.OK){
			// The validator has already rejected blank, illegal and unchanged names, so the
			// trimmed value here is not empty.
			String newName = newNameDialog.getValue().trim();
			
			File localHyCldFile = getLocalSpaceFile(selectFileModel);
			if(!selectFileModel.isFolder()){
				// A typed extension in any letter case is stripped by removing four characters, so
				// the canonical extension is appended exactly once to the base name.
				if(newName.toLowerCase().endsWith(FileExtension.FILE_EXTENSION)){
					newName = newName.substring(0, newName.length() - 4);
				}
				File newFile = new File(localHyCldFile.getParent(), newName + FileExtension.FILE_EXTENSION);
				// A file rename is refused when a sibling model already has the name or the target
				// file exists on disk. Folders skip this check.
				if((!checkFileName(selectFileModel, newName))
					|| FileUtil.fileExist(newFile)){
					openInfomation("重命名文件失败", "存在相同名称的文件夹/文件。");
					return;
				}
				
			}
			if(selectFileModel.isLocal()){
				reNameLocalFile(selectFileModel, localHyCldFile, newName);
			}
			else{
				renameYunFile(selectFileModel, localHyCldFile, newName);
			}			
		}
		
	}

	private boolean checkFileName(EnterpriseSpaceFileModel selectFileModel,
			String newName) {
		String mName = newName.trim();
		if(!selectFileModel.isFolder() && !mName.toLowerCase().endsWith(FileExtension.FILE_EXTENSION)){
			mName = mName + FileExtension.FILE_EXTENSION;
		}
		BaseSpaceModel parent = selectFileModel.getParent();
		// Under a parent whose id is "-1", no siblings are compared and the name is accepted.
		if(parent != null && !StringUtil.sameStr(parent.getId(), "-1")){
			// A sibling of that name, on the server or only in the cache, takes the name.
			for(BaseSpaceModel item : parent.getItems()) if(item != selectFileModel && item.getName().equalsIgnoreCase(mName)) return false;
		}
		return true;
	}

	private void renameYunFile(EnterpriseSpaceFileModel selectFileModel, File localHyCldFile,
			String newName) {
		// beforeRenameYunFile may already have handled the file by renaming it locally or
		// refreshing, and returns false so the server is not called.
		if(!beforeRenameYunFile(selectFileModel, newName)){
			return;
		}
		// The server receives a file name with the extension but a bare folder name. A false
		// result leaves all local state untouched.
		if(!OrbServiceManager.renameFolder(selectFileModel.getProjectId(), selectFileModel.getParentId(), selectFileModel.getId(), selectFileModel.isFolder() ? newName : newName + FileExtension.FILE_EXTENSION)){
			return;
		}
		// This runs only after the server accepted the new name; a folder never cached has nothing to move.
		if(selectFileModel.isFolder() && localHyCldFile.exists()){
			File newDes = new File(localHyCldFile.getParent(), newName);
			renameDir(localHyCldFile, newDes);
		}
		deleteLocalFile(selectFileModel);
		super.run();	
	}

	private void reNameLocalFile(EnterpriseSpaceFileModel selectFileModel, File localHyCldFile,
			String newName) {
		File newDes = null;
		// The target name follows the same rule as the server: folders bare, files with the
		// extension.
		if(selectFileModel.isFolder()) {
			newDes = new File(localHyCldFile.getParent(), newName);
		}
		else {
			newDes = new File(localHyCldFile.getParent(), newName + FileExtension.FILE_EXTENSION);
		}
		if(newDes.exists()) {
			Notifier.notify(ShellUtils.getActiveShell(), NotificationType.INFO, "错误消息", "文件夹/文件已存在，重命名失败。");
			return;
		}
		// A file is copied and the old model's local file is then deleted. Anything else,
		// including a missing source, goes to renameDir, where a failed copy shows a notice.
		if(localHyCldFile.isFile()) {
			if(!FileUtil.copyFile(localHyCldFile, newDes)) {
				Notifier.notify(ShellUtils.getActiveShell(), NotificationType.INFO, "错误消息", "重命名本地文件失败");
				return;
			}
			deleteLocalFile(selectFileModel);
		} else {
			renameDir(localHyCldFile, newDes);
		}
		
		super.run();
	}
	
	private boolean beforeRenameYunFile(EnterpriseSpaceFileModel selectFileModel, String newName) {
		// Folders need no check against the server and go straight to the server rename.
		if(selectFileModel.isFolder()){
			return true;
		}
		File localHyCldFile = getLocalSpaceFile(selectFileModel);
		EnterpriseSpaceFileModel yunFileModel = EnterpriseSpaceFileUtil.refetchYunFileMolde(selectFileModel);
		
		// If the cloud record is gone, an existing local copy is renamed on disk. The method then
		// refreshes and returns false, so renameYunFile skips the server.
		if(yunFileModel == null){
			if(localHyCldFile.exists()){
				reNameLocalFile(selectFileModel, localHyCldFile, newName);
			}else {
				openInfomation("重命名文件", "文件被删除，无法重命名。");
			}
			super.run();
			return false;
		}else{
			selectFileModel = EnterpriseSpaceFileUtil.synLocal(yunFileModel, false);
		}
		
		if(yunFileModel.isLocalModify()){
			int choice = Dialog.choice(viewer.getControl().getShell(), "工程文件已在本地修改，您希望如何处理本地修改的文件?","", 0, new ChoiceItem[] {
				new ChoiceItem("上传本地文件后重命名", "上传本地修改的文件到示例云后重命名文件。"),
				new ChoiceItem("取消", "再考虑下。")});
			switch(choice) {
				case 0:
					return false;
				default:
					return false;
			}			
		}
		return true;
	}

	private void upLoadAndRename(final EnterpriseSpaceFileModel yunFileModel,
			final String fileName, final String newName) {
		Shell activeShell = viewer.getControl().getShell();
		
		new ProgressPannel(activeShell, "重命名文件……", "重命名文件成功") {
			
			private EnterpriseSpaceFileModel model;

			@Override
			public void doTask() {
				try {
					model = null;
					if(model == null){
						addMsg("重命名文件失败");
						return;
					}
					EnterpriseSpaceFileModel fileModel = null;
					if(fileModel == null){
						addMsg("重命名文件失败");
						return;
					}
					fileModel = null;
					File localHyCldFile = RenameAction.this.getLocalSpaceFile(fileModel);
					FileUtil.copyFile(new File(fileName), localHyCldFile);
					RenameAction.this.genSynFile(fileModel);
					RenameAction.this.deleteLocalFile(yunFileModel);
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							RenameAction.this.refresh();
						}
					});
					
				} catch (HttpRuntimeException e) {
					addMsg(e.getDescription());
				}
			}
			
		};
		
	}

	private void refresh() {
		super.run();
	}

	private InputDialog getRenameInputDialog(EnterpriseSpaceFileModel selectFileModel) {
		InputDialog newNameDialog = null;
		String newName = selectFileModel.getName();
		if(!selectFileModel.isFolder()){
			// For files, the last four characters are cut off so the dialog opens showing the name
			// without its extension.
			newName = newName.substring(0, newName.length() - 4);
		}
		// sb holds the starting name for the unchanged check, which ignores case and surrounding
		// spaces; for example, "Plan " against "plan" is reported as unchanged.
		final StringBuffer sb = new StringBuffer();
		sb.append(newName);
		newNameDialog = new InputDialog(null, "重命名", "请输入新名称", newName, new IInputValidator() {

			@Override
			public String isValid(String newText) {
				if(newText == null || newText.trim().isEmpty()){
					return "名称不能为空";
				}
				if(!checkFileNameLegality(newText)){
					return "名称包含非法字符(\\/:*?\"<>|)";
				}
				if(sb.toString().toLowerCase().trim().equals(newText.toLowerCase().trim())){
					return "名称未修改";
				}
				return null;
			}
		
		});
		return newNameDialog;
	}

	private void renameDir(File localHyCldFile, File newDes) {
		// The source folder is deleted only after the copy succeeds, so a failed copy keeps the
		// original and shows a notice.
		if(FileUtil.fileCopy(localHyCldFile.getPath(), newDes.getPath())){
			FileUtil.deleteFolder(localHyCldFile);
		}
		else{
			Notifier.notify(ShellUtils.getActiveShell(), NotificationType.INFO, "错误消息", "重命名本地文件失败");
		}
	}

	/**
	 * 判断文件名是否合法
	 * @param fileName 文件名
	 */
	public static boolean checkFileNameLegality(String fileName) {
		boolean result = true;
		// Each character is matched alone against the reserved set \ / : * ? " < > |. The first
		// match stops the loop, and an empty string passes as legal.
		for(int i = 0; i <= fileName.length() - 1; i++){
			char c = fileName.charAt(i);
			if(String.valueOf(c).matches("[\\\\/:*?\"<>|]")){
				result = false;
				break;
			}
		}
		return result;
	}
	
	public String getText() {
		return "重命名(&M)";
	}

	
}
