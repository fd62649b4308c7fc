/*
 * Central access point for the collaborative ledger workspace. A lazily created single instance
 * hands refresh, work-area lookup and project opening to a held IWorkTZIntf. Its default
 * implementation does nothing on refresh, returns the default work catalog and opens files through
 * OpenFileAction. The class also derives a per-user temporary folder, and createProject names,
 * initialises and then opens a new project file.
 */
package com.drametia.enterprise.space.action;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.constants.file.FileExtension;
import com.drametia.atom.cost.business.exception.BusinessException;
import com.drametia.atom.cost.business.intf.IPrivilegeService;
import com.drametia.atom.systemparam.SystemPathInfo;
import com.drametia.atom.transfer.project.model.ProjectDataModel;
import com.drametia.basic.ui.progress.ProgressDialog;
import com.drametia.basic.ui.util.ShellUtils;
import com.drametia.mole.molemanager.ui.action.OpenFileAction;
import com.drametia.mole.project.dialog.CheckPasswordDialog;
import com.drametia.mole.project.projectmanager.ProjectHelper;
import com.drametia.mole.project.projectmanager.ProjectHelperManager;
import com.drametia.support.tools.FileUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class WorkTZManager {
	
	private final static String ENTERPRISE_SPACE_PATH = "协同台账";
	
    /**
     * Default delegate set at construction, so the null checks below normally pass and refresh is
     * a no-op.
     */
    private IWorkTZIntf curWorkTZIntf = new IWorkTZIntf(){

		@Override
		public void refresh() {
		}

		@Override
		public String getWorkAreaPath() {
			return SystemPathInfo.getDefaultWorkCatalog();
		}

		@Override
		public void openProject(String path) {
			new OpenFileAction(path,false).run();
		}
    	
    };
    
	private static WorkTZManager manager;
	
	/**
	 * Creates the instance on the first call and returns that same instance on later calls; the
	 * private constructor leaves this as the only way to get one.
	 */
	public static WorkTZManager getManager(){
		if(manager==null){
			manager = new WorkTZManager();
		}
		return manager;
	}
	
	private WorkTZManager(){}
	
	public IWorkTZIntf getCurWorkTZIntf(){
		return curWorkTZIntf;
	}
	
	public void refresh(){
		if(curWorkTZIntf!=null){
			curWorkTZIntf.refresh();
		}
	}
	
	public String getWorkAreaPath(){
		if(curWorkTZIntf!=null){
			return curWorkTZIntf.getWorkAreaPath();
		}
		// Fallback used only when no delegate is set.
		return "c:\\";
	}
	
	/**
	 * Builds workbench path / fixed enterprise-space folder / current user ID, so each user gets a
	 * separate folder; only the path is computed, and nothing is created on disk.
	 */
	public String getEnterpriseSpaceTmpPath(){
		String workBenchPath = SystemPathInfo.getWorkBenchPath();
		File enterpriseSpaceFolder = new File(workBenchPath,ENTERPRISE_SPACE_PATH);
		
		IPrivilegeService uiService = ServiceFactory.createService(IPrivilegeService.class);
		String curUserID = uiService.getCurUserID();
		return new File(enterpriseSpaceFolder,curUserID).getPath();
	}

	/**
	 * Opens the file through openFile only while a delegate exists; the delegate's own openProject
	 * is not used, and a path that does not exist is silently ignored.
	 */
	public void openProject(Shell shell, String path) {
		if(curWorkTZIntf!=null){
			openFile(shell,path);
		}
	}
	
	/**
	 * 检验密码是否正确
	 * @param shell
	 * @param filePath
	 * @return 密码正确或者不加密为true,否则为false.
	 */
	private static boolean checkPassword(Shell shell,String filePath){
		boolean result = false;
		ProjectDataModel pdm = new ProjectDataModel();
		pdm.setPath(filePath);
		CheckPasswordDialog dialog = new CheckPasswordDialog(shell, pdm);
		if(dialog.isEncrypted()){//加密的才需要校验密码
			if(dialog.open()==Window.OK){
				result = true;
			}
		}else{
			result = true;
		}
		return result;
	}
	private static void openFile(Shell shell, String filepath) {
		if(!FileUtil.fileExist(filepath)) return;
		new OpenFileAction(filepath,false).run();
	}

	public String createProject(String path) {
		SystemPathInfo.getDefaultWorkCatalog();
		ProjectDataModel createPdm = null;
		// The validator rejects blank names, names failing RenameAction's character check and
		// names whose trimmed form plus the project extension already exists in path; for example,
		// an input of " Plan " is checked and saved as Plan followed by the extension.
		InputDialog nameDialog = new InputDialog(ShellUtils.getActiveShell(), "新建工程", "请输入工程名称", "", new IInputValidator() {
			@Override
			public String isValid(String newText) {
				if(newText == null || newText.trim().isEmpty()) return "名称不能为空";
				if(!RenameAction.checkFileNameLegality(newText)) return "名称包含非法字符(\\/:*?\"<>|)";
				if(new File(path, newText.trim() + FileExtension.FILE_EXTENSION).exists()) return "工程已存在";
				return null;
			}});
		if(nameDialog.open() == Window.OK){
			createPdm = new ProjectDataModel();
			createPdm.setPath(new File(path, nameDialog.getValue().trim() + FileExtension.FILE_EXTENSION).getPath());
		}
		// Cancelling the dialog ends here with null and nothing is created.
		if(createPdm==null) return null;
		ProjectDataModel pdm = createPdm;
		if(!pdm.isByTemplate()){
			ProgressDialog dialog = new ProgressDialog(ShellUtils.getActiveShell(),"创建工程中");
			try{
				// The project file is initialised inside the progress dialog's runnable;
				// exceptions from the run are only printed, and the file is opened afterwards
				// either way.
				dialog.run(true, false, new IRunnableWithProgress(){
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.setTaskName("正在创建工程……");
						saveProject(pdm);
					}});
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} 
		
		new OpenFileAction(pdm.getPath(),false).run();
		// Returns the folder passed in, not the new project's file path.
		return path;
	}
	
	private void saveProject(final ProjectDataModel pdm) {
		// The helper stays registered with ProjectHelperManager only while initProject runs and is
		// removed in finally whether initialisation succeeds or throws; I/O and business errors
		// are printed, not rethrown.
		final ProjectHelper helper = new ProjectHelper(pdm);
		ProjectHelperManager.getInstance().addProjectHelper(helper);
		try {
			helper.initProject(false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BusinessException e) {
			e.printStackTrace();
		}finally{
			ProjectHelperManager.getInstance().removeProjectHelper(helper);
		}
	}
	
}
