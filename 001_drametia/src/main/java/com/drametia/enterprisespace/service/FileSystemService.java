/*
 * Client for a project's remote file-system endpoints. Each method builds request parameters and
 * calls OrbServiceUtil with "/fileSystem" plus an endpoint path. Queries turn the "data" field of
 * the JSON reply into EnterpriseSpaceFileModel objects or strings. Listing and lookup use GET with
 * name-value pairs, while folder, delete and authority calls POST name-value pairs. Both uploads
 * pass a parameter map holding the File to upLoadpost. The class keeps no state beyond its
 * constant paths.
 */
package com.drametia.enterprisespace.service;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.OrbServiceUtil;
import com.drametia.support.http.HttpRuntimeException;
import com.drametia.support.tools.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FileSystemService implements IFileSystemService {
    /**
     * Prefix for every endpoint below: each request path is SERVICE plus one method constant, e.g.
     * "/fileSystem/downloadFile".
     */
    private static final String SERVICE = "/fileSystem";
    private static final String GET_FOLDER_AND_FILE_LIST_METHOD = "/getFolderAndFileListByExt";
    private static final String GET_FILE_LIST_BY_NAME = "/getFileListByNameAndExt";
    private static final String UPLOAD_FILE_METHOD = "/uploadFile";
    private static final String BEFORE_UPLOAD_FILE_METHOD = "/beforeUploadFile";
    private static final String UPLOAD_FILE_BY_PATH_METHOD = "/uploadFileWithFilePath";
    private static final String DOWNLOAD_FILE_METHOD = "/downloadFile";
    private static final String NEW_FOLDER_METHOD = "/newFolder";
    private static final String RENAME_FOLDER_METHOD = "/folderRename";
    private static final String DELETE_FILE_METHOD = "/deleteFile";
    private static final String DELETE_FOLDER_METHOD = "/deleteFolder";
    private static final String FIND_FILE_BY_NAME = "/findFileByName";
    private static final String GET_USER_FOLDER_AUTHORITY = "/getUserFolderAuthority";


    /**
     * 根据文件夹id查找文件夹下所有内容
     *
     * @param projectId
     * @param parentFolderId
     * @param fileExts
     * @return
     * @throws HttpRuntimeException
     */
    public List<EnterpriseSpaceFileModel> getFolderAndFileList(String projectId, String parentFolderId, List<String> fileExts)
            throws HttpRuntimeException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("projectId", projectId));
        nameValuePairs.add(new BasicNameValuePair("parentFolderId", parentFolderId));
        // Each extension becomes its own "fileExts" pair, so ["dwg", "pdf"] sends fileExts=dwg and
        // fileExts=pdf. When CollectionUtil reports the list empty, the filter is left out
        // entirely.
        if (!CollectionUtil.isEmpty(fileExts)) {
            for (String string : fileExts) {
                nameValuePairs.add(new BasicNameValuePair("fileExts", string));
            }
        }
        // Only the parsing is inside the try, so any exception raised by this call reaches the
        // caller directly.
        String resultString = OrbServiceUtil.get(SERVICE + GET_FOLDER_AND_FILE_LIST_METHOD, nameValuePairs);
        try {
            JSONObject jsonObject = JSONObject.parseObject(resultString);

            String data = jsonObject.getString("data");
            // A reply without "data" yields null rather than an empty list, so callers must check
            // for null.
            if (data == null) {
                return null;
            }
            return JSONObject.parseArray(data, EnterpriseSpaceFileModel.class);
        } catch (HttpRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpRuntimeException("FileSystemService.getFolderAndFileList", "服务器返回信息错误", e.getMessage());
        }
    }

    /**
     * 根据文件夹id和文件名称查找文件夹下符合条件的内容.
     *
     * @param projectId
     * @param parentFolderId
     * @param fileName
     * @param fileExts
     * @return
     * @throws HttpRuntimeException
     */
    public List<EnterpriseSpaceFileModel> getFileListByName(String projectId, String parentFolderId, String fileName,
                                                            List<String> fileExts) throws HttpRuntimeException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("projectId", projectId));
        nameValuePairs.add(new BasicNameValuePair("parentFolderId", parentFolderId));
        nameValuePairs.add(new BasicNameValuePair("fileName", fileName));
        // Uses the same repeated "fileExts" encoding as getFolderAndFileList, added after the file
        // name filter.
        if (!CollectionUtil.isEmpty(fileExts)) {
            for (String string : fileExts) {
                nameValuePairs.add(new BasicNameValuePair("fileExts", string));
            }
        }
        String resultString = OrbServiceUtil.get(SERVICE + GET_FILE_LIST_BY_NAME, nameValuePairs);
        try {
            JSONObject jsonObject = JSONObject.parseObject(resultString);
            return JSONObject.parseArray(jsonObject.getString("data"), EnterpriseSpaceFileModel.class);
        } catch (HttpRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpRuntimeException("FileSystemService.getFileListByName", "服务器返回信息错误", e.getMessage());
        }
    }

    /**
     * 根据文件夹id和文件名称查找文件
     *
     * @param projectId
     * @param parentFolderId
     * @param fileName
     * @return
     * @throws HttpRuntimeException
     */
    public EnterpriseSpaceFileModel findFileByName(String projectId, String parentFolderId, String fileName)
            throws HttpRuntimeException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("projectId", projectId));
        nameValuePairs.add(new BasicNameValuePair("parentFolderId", parentFolderId));
        nameValuePairs.add(new BasicNameValuePair("fileName", fileName));
        // Sends the same project, folder and name parameters as getFileListByName, but with no
        // extension filter.
        String resultString = OrbServiceUtil.get(SERVICE + FIND_FILE_BY_NAME, nameValuePairs);
        try {
            JSONObject jsonObject = JSONObject.parseObject(resultString);
            // Parses "data" as a single object rather than a list, matching a single-file result.
            return JSONObject.parseObject(jsonObject.getString("data"), EnterpriseSpaceFileModel.class);
        } catch (HttpRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpRuntimeException("FileSystemService.findFileByName", "服务器返回信息错误", e.getMessage());
        }
    }

    /**
     * 上传文件前调用
     *
     * @param projectId      云空间项目id
     * @param parentFolderId 期望上传文件的“父”目录id
     * @param fileName       期望上传文件的名称
     * @throws HttpRuntimeException
     */
    public void beforeUploadFile(String projectId, String parentFolderId,
                                 String fileName) throws HttpRuntimeException {
        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, Object> parameters = new LinkedHashMap<String, Object>();
        parameters.put("projectId", projectId);
        parameters.put("parentFolderId", parentFolderId);
        // The single file name is sent under the plural key "fileNames".
        parameters.put("fileNames", fileName);

        // The reply is not read, so only an exception signals failure.
        OrbServiceUtil.post(SERVICE + BEFORE_UPLOAD_FILE_METHOD, parameters);
    }

    /**
     * 上传文件
     *
     * @param projectId
     * @param parentFolderId
     * @param file
     * @throws HttpRuntimeException
     */
    public void uploadFile(String projectId, String parentFolderId, File file) throws HttpRuntimeException {
        // The parameters go in a map because the value for "file" is the File object itself, which
        // upLoadpost receives together with the ids.
        Map<String, Object> parameters = new LinkedHashMap<String, Object>();
        parameters.put("projectId", projectId);
        parameters.put("parentFolderId", parentFolderId);
        parameters.put("file", file);

        //文件上传
        OrbServiceUtil.upLoadpost(SERVICE + UPLOAD_FILE_METHOD, parameters);
    }

    /**
     * 根据文件路径上传文件
     *
     * @param projectId
     * @param lastFolderId
     * @param filePath
     * @param file
     * @throws HttpRuntimeException
     */
    public void uploadFileByPath(String projectId, String lastFolderId, String filePath, File file)
            throws HttpRuntimeException {
        // Like uploadFile, but the target is given by lastFolderId plus a filePath string instead
        // of a parent folder id.
        Map<String, Object> parameters = new LinkedHashMap<String, Object>();
        parameters.put("projectId", projectId);
        parameters.put("lastFolderId", lastFolderId);
        parameters.put("filePath", filePath);
        parameters.put("file", file);
        OrbServiceUtil.upLoadpost(SERVICE + UPLOAD_FILE_BY_PATH_METHOD, parameters);
    }

    /**
     * 文件下载
     *
     * @param projectId
     * @param parentFolderId
     * @param fileId
     * @param file
     * @throws HttpRuntimeException
     */
    public void downloadFile(String projectId, String parentFolderId, String fileId, File file)
            throws HttpRuntimeException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("projectId", projectId));
        nameValuePairs.add(new BasicNameValuePair("parentFolderId", parentFolderId));
        // The single id is sent under the plural key "fileIds".
        nameValuePairs.add(new BasicNameValuePair("fileIds", fileId));
        try {
            // This overload of get is given the target file and writes the download into it.
            OrbServiceUtil.get(SERVICE + DOWNLOAD_FILE_METHOD, nameValuePairs, file);
        } catch (HttpRuntimeException e) {
            // 下载出错时删除未完成的文件
            if (file.exists()) {
                file.delete();
            }
            // The error is rethrown after the cleanup so callers still see the failure. Exceptions
            // of any other type skip the cleanup.
            throw e;
        }
    }

    /**
     * 创建新目录
     *
     * @param projectId      项目id
     * @param parentFolderId 期望创建目录的父目录id
     * @param folderName     新目录名
     * @throws HttpRuntimeException
     */
    public void newFolder(String projectId, String parentFolderId, String folderName) throws HttpRuntimeException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("projectId", projectId));
        nameValuePairs.add(new BasicNameValuePair("parentFolderId", parentFolderId));
        nameValuePairs.add(new BasicNameValuePair("folderName", folderName));
        // The folder is created by a POST, and the response body is discarded.
        OrbServiceUtil.post(SERVICE + NEW_FOLDER_METHOD, nameValuePairs);
    }

    /**
     * 重命名文件夹
     *
     * @param projectId      项目id
     * @param parentFolderId 父目录id
     * @param folderId       需重命名的目录id
     * @param folderName     新目录名
     * @throws HttpRuntimeException
     */
    public void renameFolder(String projectId, String parentFolderId, String folderId, String folderName)
            throws HttpRuntimeException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("projectId", projectId));
        nameValuePairs.add(new BasicNameValuePair("parentFolderId", parentFolderId));
        nameValuePairs.add(new BasicNameValuePair("folderId", folderId));
        nameValuePairs.add(new BasicNameValuePair("folderName", folderName));
        // Sends the parent folder id alongside the id of the folder being renamed. As with
        // newFolder, only an exception reports failure.
        OrbServiceUtil.post(SERVICE + RENAME_FOLDER_METHOD, nameValuePairs);
    }

    /**
     * 删除文件
     *
     * @param projectId
     * @param parentFolderId
     * @param deleteFileId
     * @throws HttpRuntimeException
     */
    public void deleteFile(String projectId, String parentFolderId, String deleteFileId)
            throws HttpRuntimeException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("projectId", projectId));
        nameValuePairs.add(new BasicNameValuePair("parentFolderId", parentFolderId));
        nameValuePairs.add(new BasicNameValuePair("deleteFileId", deleteFileId));
        // Differs from deleteFolder only in the endpoint and in the "deleteFileId" key; the reply
        // is ignored.
        OrbServiceUtil.post(SERVICE + DELETE_FILE_METHOD, nameValuePairs);
    }

    /**
     * 删除文件夹
     *
     * @param projectId
     * @param parentFolderId
     * @param deleteFolderId
     * @throws HttpRuntimeException
     */
    public void deleteFolder(String projectId, String parentFolderId, String deleteFolderId)
            throws HttpRuntimeException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("projectId", projectId));
        nameValuePairs.add(new BasicNameValuePair("parentFolderId", parentFolderId));
        nameValuePairs.add(new BasicNameValuePair("deleteFolderId", deleteFolderId));
        // Uses the "deleteFolderId" key and the folder delete endpoint; the reply is ignored.
        OrbServiceUtil.post(SERVICE + DELETE_FOLDER_METHOD, nameValuePairs);
    }

    /**
     * 获取用户在文件夹上的权限
     *
     * @param projectId
     * @param folderId
     * @return 出现异常会返回空
     * @throws HttpRuntimeException
     */
    public List<String> getUserFolderAuthority(String projectId, String folderId) throws HttpRuntimeException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("projectId", projectId));
        nameValuePairs.add(new BasicNameValuePair("folderId", folderId));
        // Uses POST, unlike the listing queries, which use GET.
        String resultString = OrbServiceUtil.post(SERVICE + GET_USER_FOLDER_AUTHORITY, nameValuePairs);
        try {
            JSONObject jsonObject = JSONObject.parseObject(resultString);
            String data = jsonObject.getString("data");
            // A reply without "data" gives null rather than an empty list.
            if (data == null) {
                return null;
            }
            return JSONObject.parseArray(data, String.class);
        } catch (JSONException e) {
            return null;
        }
    }
}
