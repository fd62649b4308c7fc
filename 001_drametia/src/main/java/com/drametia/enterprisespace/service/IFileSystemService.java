/*
 * Contract for browsing, searching, uploading, downloading, creating, renaming and deleting files
 * and folders in a project's remote space, and for reading folder permissions. Each call is keyed
 * by a project id and a folder id, and failures surface as HttpRuntimeException.
 */
package com.drametia.enterprisespace.service;

import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.support.http.HttpRuntimeException;

import java.io.File;
import java.util.List;

public interface IFileSystemService {
    /**
     * In FileSystemService, this returns null rather than an empty list when the reply has no
     * data.
     */
    public List<EnterpriseSpaceFileModel> getFolderAndFileList(String projectId, String parentFolderId, List<String> fileExts)
            throws HttpRuntimeException;

    public List<EnterpriseSpaceFileModel> getFileListByName(String projectId, String parentFolderId, String fileName, List<String> fileExts)
            throws HttpRuntimeException;

    public EnterpriseSpaceFileModel findFileByName(String projectId, String parentFolderId, String fileName)
            throws HttpRuntimeException;

    public void uploadFile(String projectId, String parentFolderId, File file)
            throws HttpRuntimeException;

    public void uploadFileByPath(String projectId, String lastFolderId, String filePath, File file)
            throws HttpRuntimeException;

    /**
     * In FileSystemService, desFile receives the download and is deleted if the download fails
     * with HttpRuntimeException.
     */
    public void downloadFile(String projectId, String parentFolderId, String fileId, File desFile)
            throws HttpRuntimeException;

    public void newFolder(String projectId, String parentFolderId, String folderName)
            throws HttpRuntimeException;

    public void renameFolder(String projectId, String parentFolderId, String folderId, String folderName)
            throws HttpRuntimeException;

    public void deleteFile(String projectId, String parentFolderId, String deleteFileId)
            throws HttpRuntimeException;

    public void deleteFolder(String projectId, String parentFolderId, String deleteFolderId)
            throws HttpRuntimeException;

    /**
     * FileSystemService returns null when the reply has no data or is not valid JSON.
     */
    public List<String> getUserFolderAuthority(String projectId, String folderId)
            throws HttpRuntimeException;

    public void beforeUploadFile(String projectId, String parentFolderId, String fileName)
            throws HttpRuntimeException;
}
