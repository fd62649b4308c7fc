/*
 * Gives the UI static calls onto the file-system and enterprise-space services, and keeps one root
 * model for the explorer. Listing a folder asks the server first, runs each returned model through
 * EnterpriseSpaceFileUtil.synLocal against the cache, then adds project files found only in the
 * cache folder under WorkTZManager's temp path. Most calls turn an HttpRuntimeException into a
 * notifier message over the active shell. findFileByName turns it into null with no message.
 */
package com.drametia.enterprisespace.util;

import com.drametia.atom.constants.file.FileExtension;
import com.drametia.basic.ui.util.ShellUtils;
import com.drametia.enterprise.space.action.EnterpriseSpaceFileUtil;
import com.drametia.enterprise.space.action.WorkTZManager;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileRootModel;
import com.drametia.enterprisespace.service.EnterpriseSpaceService;
import com.drametia.enterprisespace.service.FileSystemService;
import com.drametia.enterprisespace.service.IEnterpriseSpaceService;
import com.drametia.enterprisespace.service.IFileSystemService;
import com.drametia.support.http.HttpRuntimeException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.nebula.widgets.opal.notifier.NotificationType;
import org.eclipse.nebula.widgets.opal.notifier.Notifier;

/**
 * The UI's door to the ORB services. A failed read is shown and gives an empty list; a failed
 * write is shown and gives false, except deleteFileOrFolder and downloadFile, whose callers catch.
 */
public class OrbServiceManager {
    private static final IFileSystemService fileSystemService = new FileSystemService();
    private static final IEnterpriseSpaceService enterpriseSpaceService = new EnterpriseSpaceService();
    /**
     * Created lazily by getRootModel and then reused for the rest of the run, so views and tests
     * can compare it by identity.
     */
    private static EnterpriseSpaceFileRootModel rootModel;

    public static EnterpriseSpaceFileRootModel getRootModel() {
        if (rootModel == null) {
            rootModel = new EnterpriseSpaceFileRootModel();
            rootModel.setName("企业空间");
            rootModel.setIsFolder(true);
        }
        return rootModel;
    }

    public static List<BaseSpaceModel> getProjects() {
        try {
            // The search text is empty. A null answer becomes an empty list so callers can loop
            // without a null check.
            List<BaseSpaceModel> projects = enterpriseSpaceService.searchProject("");
            return projects == null ? new ArrayList<BaseSpaceModel>() : projects;
        } catch (HttpRuntimeException e) {
            showError(e);
            return new ArrayList<BaseSpaceModel>();
        }
    }

    /**
     * The server's folders and project files under parent, synced with the cache, then the cached
     * project files the server does not have, as local models.
     */
    public static List<EnterpriseSpaceFileModel> getFolderAndMqdFileList(BaseSpaceModel parent) {
        List<EnterpriseSpaceFileModel> result = new ArrayList<EnterpriseSpaceFileModel>();
        List<EnterpriseSpaceFileModel> serverList;
        try {
            // getFolderId gives null at a project's top. The extension list is passed along, and
            // the loop below still filters with isProjectFile.
            serverList = fileSystemService.getFolderAndFileList(parent.getProjectId(), getFolderId(parent),
                    Arrays.asList(FileExtension.FILE_EXTENSION));
        } catch (HttpRuntimeException e) {
            showError(e);
            return result;
        }
        // Names the server returned, so the cache scan skips a cached file the server also lists.
        // The match is exact and case-sensitive.
        Set<String> names = new HashSet<String>();
        if (serverList != null) {
            for (EnterpriseSpaceFileModel model : serverList) {
                // Folders always pass. A file passes only with the project extension, and only its
                // name is lowercased, so the tests list Alpha.MQD and leave out readme.txt.
                if (!model.isFolder() && !isProjectFile(model.getName())) {
                    continue;
                }
                // Set before synLocal, which looks at the cached copy at this path. For example, a
                // file 桩基.mqd under folder 基础 gets 基础's local path, a separator, then 桩基.mqd.
                model.setLocalPath(parent.getLocalPath() + File.separator + model.getName());
                result.add(EnterpriseSpaceFileUtil.synLocal(model, false));
                names.add(model.getName());
            }
        }
        // listFiles gives null when the cache folder does not exist, and then only the server's
        // entries are returned.
        File[] localFiles = new File(WorkTZManager.getManager().getEnterpriseSpaceTmpPath(), parent.getLocalPath()).listFiles();
        if (localFiles != null) {
            for (File file : localFiles) {
                // Only plain files come from the cache, so a cached folder the server lacks is
                // never listed.
                if (file.isFile() && isProjectFile(file.getName()) && !names.contains(file.getName())) {
                    EnterpriseSpaceFileModel model = new EnterpriseSpaceFileModel();
                    model.setName(file.getName());
                    model.setIsFolder(false);
                    model.setLocal(true);
                    model.setSize(file.length());
                    model.setUpdateTime(new Date(file.lastModified()));
                    model.setLocalPath(parent.getLocalPath() + File.separator + file.getName());
                    result.add(model);
                }
            }
        }
        return result;
    }

    /**
     * The server's current model of the file, or null when it has none.
     */
    public static EnterpriseSpaceFileModel findFileByName(EnterpriseSpaceFileModel model) {
        try {
            // Any HTTP failure, a missing file included, ends in null with no notice shown.
            return fileSystemService.findFileByName(model.getProjectId(), model.getParentId(), model.getName());
        } catch (HttpRuntimeException e) {
            return null;
        }
    }

    public static List<String> getUserFolderAuthority(String projectId, String folderId) {
        try {
            List<String> authorities = fileSystemService.getUserFolderAuthority(projectId, folderId);
            // An empty list comes back both on failure and when the server grants nothing.
            return authorities == null ? new ArrayList<String>() : authorities;
        } catch (HttpRuntimeException e) {
            showError(e);
            return new ArrayList<String>();
        }
    }

    /**
     * The folder flag picks deleteFolder or deleteFile, both addressed by project, parent and id.
     * The result is true whenever no exception was thrown.
     */
    public static boolean deleteFileOrFolder(EnterpriseSpaceFileModel model) throws HttpRuntimeException {
        if (model.isFolder()) {
            fileSystemService.deleteFolder(model.getProjectId(), model.getParentId(), model.getId());
        } else {
            fileSystemService.deleteFile(model.getProjectId(), model.getParentId(), model.getId());
        }
        return true;
    }

    public static boolean renameFolder(String projectId, String parentId, String id, String newName) {
        try {
            fileSystemService.renameFolder(projectId, parentId, id, newName);
            return true;
        } catch (HttpRuntimeException e) {
            showError(e);
            return false;
        }
    }

    public static boolean newFolder(String projectId, String parentFolderId, String folderName) {
        try {
            fileSystemService.newFolder(projectId, parentFolderId, folderName);
            return true;
        } catch (HttpRuntimeException e) {
            showError(e);
            return false;
        }
    }

    public static boolean uploadFile(String projectId, String parentFolderId, File file) {
        try {
            // Runs first with only the name. If it throws, nothing is uploaded and the result is
            // false.
            fileSystemService.beforeUploadFile(projectId, parentFolderId, file.getName());
            fileSystemService.uploadFile(projectId, parentFolderId, file);
            return true;
        } catch (HttpRuntimeException e) {
            showError(e);
            return false;
        }
    }

    public static void downloadFile(EnterpriseSpaceFileModel model, File desFile) throws HttpRuntimeException {
        fileSystemService.downloadFile(model.getProjectId(), model.getParentId(), model.getId(), desFile);
    }

    /**
     * A project's top has no folder id.
     */
    private static String getFolderId(BaseSpaceModel parent) {
        // A project or any other non-file model gives null. A folder model gives its own id.
        return parent instanceof EnterpriseSpaceFileModel ? parent.getId() : null;
    }

    private static boolean isProjectFile(String name) {
        // Matches whatever the case of the name, as long as FILE_EXTENSION is itself lowercase. A
        // null name is never a project file.
        return name != null && name.toLowerCase().endsWith(FileExtension.FILE_EXTENSION);
    }

    private static void showError(HttpRuntimeException e) {
        // The message is the exception's description, shown over whichever shell is active.
        Notifier.notify(ShellUtils.getActiveShell(), NotificationType.INFO, "错误消息", e.getDescription());
    }
}
