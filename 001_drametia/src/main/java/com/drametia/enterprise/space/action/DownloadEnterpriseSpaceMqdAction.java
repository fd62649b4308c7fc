/*
 * Base for actions that download a cloud file to a given path under a progress panel.
 * genLocalSynFile and afterDownLoad serve as hooks for subclasses. doDownLoadYunFile downloads,
 * calls genLocalSynFile, and then refreshes through the base action's run.
 */
package com.drametia.enterprise.space.action;

import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.OrbServiceManager;
import com.drametia.support.http.HttpRuntimeException;

import java.io.File;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.opal.infinitePanel.ProgressPannel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DownloadEnterpriseSpaceMqdAction extends EnterpriseSpaceFileBaseAction {

    public DownloadEnterpriseSpaceMqdAction(Viewer viewer, IEnterpriseSpaceExplor refresh) {
        super(viewer, refresh);
    }

    /**
     * The download, syn-file generation and refresh run inside the progress panel's doTask. An
     * HttpRuntimeException adds its message to the panel and skips the sync, the refresh and
     * afterDownLoad.
     */
    public void doDownLoadYunFile(EnterpriseSpaceFileModel spaceFileModel, String desFile) {
        Shell activeShell = viewer.getControl().getShell();
        new ProgressPannel(activeShell, "下载中……", "下载成功") {
            // Each call creates a new panel, so this flag starts false for every download.
            private boolean failed;

            @Override
            public void doTask() {
                try {
                    OrbServiceManager.downloadFile(spaceFileModel, new File(desFile));

                    DownloadEnterpriseSpaceMqdAction.this.genLocalSynFile(spaceFileModel);

                    // syncExec runs the refresh on the display thread and waits for it before
                    // doTask continues.
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            DownloadEnterpriseSpaceMqdAction.this.refresh();
                        }
                    });
                } catch (HttpRuntimeException e) {
                    failed = true;
                    addMsg(e.getDescription());
                }
            }

            @Override
            public void afterTask() {
                // afterDownLoad is called from afterTask, outside the try in doTask, only when the
                // download did not fail.
                if (!failed) {
                    DownloadEnterpriseSpaceMqdAction.this.afterDownLoad(desFile);
                }
            }
        };
    }

    /**
     * Calls the inherited run rather than any subclass override. A subclass whose run starts a
     * download, as DownLoadEnterpriseSpaceFileAction's does, is therefore not re-entered by the
     * refresh.
     */
    public void refresh() {        
        super.run();
    }    

    public void genLocalSynFile(EnterpriseSpaceFileModel spaceFileModel) {
        // By default a syn file is generated after every download;
        // DownLoadEnterpriseSpaceFileAction overrides this to do so only when needGenSyn is set.
        genSynFile(spaceFileModel);
    }

    /**
     * Empty by default; subclasses override it to react to a finished download.
     */
    public void afterDownLoad(String desFile) {
    }
}
