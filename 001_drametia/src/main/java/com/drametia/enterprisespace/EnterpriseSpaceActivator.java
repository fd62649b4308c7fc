/*
 * Plug-in activator that tracks project files opened as cloud-collaboration files and keeps their
 * sync data current. openYunFile records a file path against the Project loaded for it. On a save
 * event, the listener registered in start refreshes the enterprise-space view and rewrites the
 * file's sync record. On a close event, it refreshes the view and drops the mapping. Only paths
 * recorded through openYunFile receive sync updates.
 */
package com.drametia.enterprisespace;

import com.drametia.atom.cost.business.project.Project;
import com.drametia.basic.ui.workbench.ViewInternalUtil;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceSynData;
import com.drametia.enterprisespace.views.EnterpriseSpaceView;
import com.drametia.mole.project.projectmanager.IPrjEventListener;
import com.drametia.mole.project.projectmanager.ProjectEvent;
import com.drametia.mole.project.projectmanager.ProjectHelper;
import com.drametia.mole.project.projectmanager.ProjectHelperManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class EnterpriseSpaceActivator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.drametia.enterprisespace";

	// The shared instance
	private static EnterpriseSpaceActivator plugin;
	/**
	 * Maps file path strings to the Project open for them; it is static, so the listener and the
	 * static methods share it.
	 */
	private static Map<String,Project> openFileMap = new HashMap<String,Project>();
	private IPrjEventListener refreshListener;
	/**
	 * 打开一个云协同文件并同步
	 * @param file
	 */
	public static void openYunFile(File file){
		if(file==null) return;
		Project project = getProject(file);
		// No helper is open for this file, so any earlier entry for the same path is discarded
		// instead of left pointing at an old project.
		if(project==null) {
			openFileMap.remove(file.getPath());
			return;
		}
		openFileMap.put(file.getPath(), project);
	}
	
	private static Project getProject(File file) {
		ProjectHelper openHelper = ProjectHelperManager.getInstance().getProjectHelper(file);
	    if (openHelper != null) {
			return openHelper.getProject();
		}

		return null;
	}

	/**
	 * The constructor
	 */
	public EnterpriseSpaceActivator() {
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		refreshListener = new IPrjEventListener() {
			
			@Override
			public void trigger(Project project, ProjectEvent projectEvent) {
				if(projectEvent == ProjectEvent.SAVE){
					//刷新主页面数据
					refreshTZView();
					File path = getOpenProjectPath(project);
					// A save of a project not in the map, or whose file is missing or not a
					// regular file, updates nothing beyond the view.
					if(path==null || !path.exists() || !path.isFile()) return;
					updateSynFile(path);
				}else if(projectEvent == ProjectEvent.CLOSE){
					//刷新主页面数据
					refreshTZView();
					File path = getOpenProjectPath(project);
					if(path==null) return;
					openFileMap.remove(path.getPath());
				}
			}
		};
		
		ProjectHelperManager.getInstance().addListener(refreshListener);
	}

	private static File getOpenProjectPath(Project project) {
		 Set<Map.Entry<String, Project>> entrySet = openFileMap.entrySet();
		 for (Iterator<Map.Entry<String, Project>> iterator = entrySet.iterator(); iterator.hasNext();) {
			 Map.Entry<String, Project> entry = iterator.next();
			 // Compares by reference, so only the exact Project object stored by openYunFile
			 // matches, and the first matching entry wins.
			 if(project == entry.getValue()){
				 return new File(entry.getKey());
			 }
		 }
		return null;
		
	}

	public void updateSynFile(File file) {
		if(file.exists()){
			EnterpriseSpaceSynData hmSynData = new EnterpriseSpaceSynData();
			hmSynData.setcTime(file.lastModified());
			// The sync record stores only the file's last-modified time, written to the location
			// EnterpriseSpaceSynData derives from the file's full path and name.
			EnterpriseSpaceSynData.save(EnterpriseSpaceSynData.buildSynFilePath(file.getPath(), file.getName()), hmSynData);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
		ProjectHelperManager.getInstance().removeListener(refreshListener);
	}

	private void refreshTZView() {
		IViewPart viewPart = ViewInternalUtil.getViewPart(EnterpriseSpaceView.ID, "");
		// Refreshes only when the view is found and is an EnterpriseSpaceView; otherwise the event
		// has no UI effect.
		if(viewPart instanceof EnterpriseSpaceView){
			 ((EnterpriseSpaceView)viewPart).refresh();
		 }
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static EnterpriseSpaceActivator getDefault() {
		return plugin;
	}

}
