/*
 * Workbench action delegate for uploading a project, whose lifecycle and action callbacks do
 * nothing. Its one piece of logic runs an upload step inside a non-cancelable progress dialog and
 * collects messages from it. It also exposes the default work catalog.
 */
package com.drametia.enterprisespace.action;

import com.drametia.atom.shell.extensionpoint.IViewExtendAction;
import com.drametia.atom.systemparam.SystemPathInfo;
import com.drametia.basic.ui.progress.ProgressDialog;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.support.http.HttpRuntimeException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * 上传action
 */
public class EnterpriseSpaceUpLoadAction implements IWorkbenchWindowActionDelegate,
		IViewExtendAction {

	public void run(IAction action) {
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void doAction(Object data) {
	}

	/*
	 * 弹出上传进度条
	 */
	private StringBuilder uploadLoadWithProgressDialog(final String fileName, final String uploadPath) {
		// Shared with the runnable so it can append failure text; the caller gets it once run
		// returns, and an empty builder means no message was recorded.
		final StringBuilder msg = new StringBuilder();
		ProgressDialog progress = new ProgressDialog(null, "上传工程");
		progress.setCancelable(false);
		try {
			progress.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					monitor.beginTask("上传中...", IProgressMonitor.UNKNOWN);
					try {
						EnterpriseSpaceFileModel uploadFile = null;
						if(uploadFile==null){
							msg.append("上传文件"+fileName+"失败，请您重新上传");
						}
					} catch (HttpRuntimeException e) {
						// HTTP failures contribute their description instead of the generic
						// failure text.
						msg.append(e.getDescription());
					}
					monitor.done();
				}
			});
		} catch (Exception e) {
		}
		return msg;
	}
	
	public  String readWorkCatalog() {
		return SystemPathInfo.getDefaultWorkCatalog();
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

}
