/*
 * Downloads the selected enterprise space file to a path the user picks, either by copying the
 * local cache or by fetching it from the cloud. run refetches the model from the server and syncs
 * it with an existing cache file. It then routes non-local models through exportSpaceFile and
 * local ones through exportLoaclFile. The saveFile and needGenSyn fields carry that choice into
 * the genLocalSynFile and afterDownLoad hooks, which the inherited doDownLoadYunFile calls later.
 * Both fields must therefore be set before a download starts, and each run overwrites them.
 */
package com.drametia.enterprise.space.action;

import com.drametia.atom.constants.file.FileExtension;
import com.drametia.basic.ui.util.ShellUtils;
import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.AuthorityType;
import com.drametia.enterprisespace.util.ImageUtil;
import com.drametia.support.tools.FileUtil;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.opal.dialog.ChoiceItem;
import org.eclipse.nebula.widgets.opal.dialog.Dialog;
import org.eclipse.nebula.widgets.opal.notifier.NotificationType;
import org.eclipse.nebula.widgets.opal.notifier.Notifier;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class DownLoadEnterpriseSpaceFileAction extends DownloadEnterpriseSpaceMqdAction {
    /**
     * True only for a download into the cache started by handleSynFile; it is reset at the start
     * of each run and tells genLocalSynFile whether to write the syn file and copy the cache out.
     */
    private boolean needGenSyn = false;
    /**
     * The user's chosen destination, read later by genLocalSynFile and by the notification in
     * afterDownLoad.
     */
    private String saveFile;

    public DownLoadEnterpriseSpaceFileAction(Viewer viewer, IEnterpriseSpaceExplor refresh) {
        super(viewer, refresh);
    }

    @Override
    public void run() {
        needGenSyn = false;
        BaseSpaceModel selectModel = getSelectFileModel();
        if (!(selectModel instanceof EnterpriseSpaceFileModel)) {
            openInfomation("下载文件", "请选择要下载的文件。");
            return;
        }
        EnterpriseSpaceFileModel selectFileModel = (EnterpriseSpaceFileModel) selectModel;
        if (!hasAutority(selectModel.getProjectId(), getLastParentFolderId(selectModel), AuthorityType.DOWNLOAD_FOLDER)) {
            return;
        }
        // A null refetch means the server no longer returns the file. An existing cache file is
        // still exported, and only when there is none is the user told the project was deleted.
        EnterpriseSpaceFileModel spaceFileMolde = EnterpriseSpaceFileUtil.refetchYunFileMolde(selectFileModel);
        File local = getLocalSpaceFile(selectFileModel);
        if (spaceFileMolde == null) {
            if(local.exists() && local.isFile()) {
                exportLoaclFile(selectFileModel, local);
            }else {
                openInfomation("下载文件", "工程文件被删除，请重新选择工程。");
                super.run();
            }
            return;
        }else {
            selectFileModel = spaceFileMolde;
            // With a cache present, the open-project check comes first. The model synLocal returns
            // then replaces the current one, and its isLocal and isLocalModify flags choose the
            // export path below.
            if(local.exists() && local.isFile()) {
                if (projectIsOpen(selectFileModel, "下载文件")) {
                    return;
                }
                selectFileModel = EnterpriseSpaceFileUtil.synLocal(selectFileModel, false);
            }
            if(!selectFileModel.isLocal()) {
                exportSpaceFile(selectFileModel, local);
            }else {
                exportLoaclFile(selectFileModel, local);
            }
        }
    }

    private void exportSpaceFile(EnterpriseSpaceFileModel selectFileModel, File local) {
        // A locally modified file lets the user choose between the cloud version and the modified
        // cache; otherwise handleSynFile decides between a cache copy and a download.
        if (selectFileModel.isLocalModify()) {
            handleSpaceFileLocalModifyFile(selectFileModel, local);
        } else {
            handleSynFile(selectFileModel, local);
        }
    }

    private void exportLoaclFile(EnterpriseSpaceFileModel selectFileModel, File local) {
        saveFile = getExportpath(selectFileModel);
        // FileDialog.open returns null on cancel, and a blank path is treated the same way, so
        // nothing is copied, reported or refreshed.
        if(saveFile!=null&&!saveFile.trim().isEmpty()) {
            exportLocalFile(local, saveFile);
            afterDownLoad(saveFile);
            super.run();
            return;
        }
    }

    private void handleSynFile(EnterpriseSpaceFileModel selectFileModel, File local) {
        saveFile = getExportpath(selectFileModel);
        if(saveFile!=null&&!saveFile.trim().isEmpty()) {
            // An unmodified file with a cache is copied from the cache instead of downloaded.
            // Otherwise it is downloaded into the cache, and needGenSyn makes genLocalSynFile write
            // the syn file and copy the cache to saveFile.
            if (local.exists() && local.isFile()) {
                exportLocalFile(local, saveFile);
                afterDownLoad(saveFile);
            } else {
                needGenSyn = true;
                doDownLoadYunFile(selectFileModel, local.getPath());
            }
        }
    }

    private void handleSpaceFileLocalModifyFile(EnterpriseSpaceFileModel selectFileModel, File local) {
        int choice = Dialog.choice(viewer.getControl().getShell(), "本地已修改工程文件，您希望下载哪个文件?", "", 0, new ChoiceItem[] {
                new ChoiceItem("海迈云文件", "从海迈云下载文件并保存到本地文件夹(不删除本地修改文件)。"),
                new ChoiceItem("本地文件", "导出本地修改过的文件"), new ChoiceItem("取消", "再考虑下。") });
        // 0: cloud file, 1: local file, anything else: cancelled
        if (choice == 0 || choice == 1) {
            saveFile = getExportpath(selectFileModel);
            if(saveFile!=null&&!saveFile.trim().isEmpty()) {
                switch (choice) {
                case 0:
                    // The cloud file goes straight to saveFile while needGenSyn stays false, so
                    // genLocalSynFile writes no syn file and the modified cache is left as it is.
                    doDownLoadYunFile(selectFileModel, saveFile);
                    break;
                case 1:
                    exportLocalFile(local, saveFile);
                    afterDownLoad(saveFile);
                    break;
                }
            }
        }
    }

    private String getExportpath(EnterpriseSpaceFileModel selectFileModel) {
        String workCatalog = getWorkCatalog();
        Shell shell = viewer.getControl().getShell();
        FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
        fileDialog.setText("保存路径");
        fileDialog.setFilterExtensions(new String[] { FileExtension.getFileFilter() });
        fileDialog.setFilterNames(new String[] { FileExtension.getFileFilterName() });
        fileDialog.setFilterPath(workCatalog);
        // setOverwrite(true) makes the dialog ask before replacing an existing file. The name
        // defaults to the model's name and the folder to the work area.
        fileDialog.setOverwrite(true);
        fileDialog.setFileName(selectFileModel.getName());
        return fileDialog.open();
    }

    private void exportLocalFile(File local, String saveFile) {
        FileUtil.fileCopy(local.getPath(), saveFile);
    }

    @Override
    public void genLocalSynFile(EnterpriseSpaceFileModel hyCldModel) {
        // doDownLoadYunFile calls this after every download, and the flag limits the syn file and
        // the copy to cache downloads. The copy has to follow the download because it reads the
        // cache file the download just filled.
        if(needGenSyn) {
            super.genSynFile(hyCldModel);
            File local = getLocalSpaceFile(hyCldModel);
            exportLocalFile(local, saveFile);
        }
    }

    @Override
    public void afterDownLoad(String fileName) {
        // The argument is ignored and saveFile is reported instead, so a download whose target was
        // the cache path still names the user's destination. asyncExec queues the message on the
        // UI thread without waiting for it.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                Notifier.notify(ShellUtils.getActiveShell(), NotificationType.INFO, "下载工程",
                        "成功下载工程到:\n" + saveFile);
            }
        });
    }

    public String getWorkCatalog() {
        // Appends a separator to the work area path, which getExportpath uses as the dialog's
        // starting folder.
        return WorkTZManager.getManager().getWorkAreaPath()+File.separator;
    }

    public String getText() {
        return "下载";
    }

    public ImageDescriptor getImageDescriptor() {
        Image dirImage = ImageUtil.getImage("下载.png");
        if (dirImage != null) {
            return ImageDescriptor.createFromImage(dirImage);
        }
        return super.getImageDescriptor();
    }
}
