/*
 * File or folder node under a project, filled from server JSON, with flags for local files and for
 * local or server edits. A type of 1 means folder and is what isFolder reads. For local nodes,
 * getBusinessUrlPath builds a slash-joined path from ancestor names instead of returning the
 * stored server path. getParentId gives an id only when the parent is itself a file node.
 */
package com.drametia.enterprisespace.model;

import com.drametia.support.tools.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EnterpriseSpaceFileModel extends BaseSpaceModel {
    private String businessUrlPath;
    private Date updateTime;
    private Date modifyDate;
    private String localPath;
    private String hash;
    private long size;
    private int type;


    /**
     * 是否是本地文件
     */
    private boolean isLocal = false;

    /**
     * 本地版本是否修改过
     */
    private boolean localModify = false;


    /**
     * 服务器版本是否修改过
     */
    private boolean serverModify = false;


    /**
     * Local nodes rebuild the path from the tree on each call; remote nodes return the value that
     * was set.
     */
    public String getBusinessUrlPath() {
        if (this.isLocal) {
            return getLocalBusinessPath();
        } else {
            return businessUrlPath;
        }
    }

    /**
     * Collects ancestor names upward until it reaches a project or runs out of parents, prepending
     * each one. A folder includes its own name and a file does not. Example: project P > A > B >
     * file f gives "A/B", and folder B also gives "A/B".
     */
    private String getLocalBusinessPath() {
        List<String> fileBusinessPath = new ArrayList<String>();
        BaseSpaceModel spaceModel = this;
        if (spaceModel.isFolder()) {
            fileBusinessPath.add(0, spaceModel.getName());
        }
        spaceModel = spaceModel.getParent();
        while (spaceModel != null && !spaceModel.isProject()) {
            fileBusinessPath.add(0, spaceModel.getName());
            spaceModel = spaceModel.getParent();
        }
        return StringUtil.join(fileBusinessPath, "/");
    }

    public void setBusinessUrlPath(String businessUrlPath) {
        this.businessUrlPath = businessUrlPath;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Falls back to updateTime when no modify date was set, so it returns null only if both are
     * null.
     */
    public Date getModifyDate() {
        if (modifyDate != null) {
            return modifyDate;
        }
        return updateTime;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Prints the stored businessUrlPath field, not the path computed for local nodes.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append('\t').append('\t').append(businessUrlPath).append('\t').append(modifyDate)
                .append('\t').append(localPath);
        return sb.toString();
    }

    /**
     * Maps true to 1 and false to 2; only 1 counts as a folder in isFolder.
     */
    public void setIsFolder(boolean isFolder) {
        if (isFolder) {
            this.type = 1;
        } else {
            this.type = 2;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isLocalModify() {
        return localModify;
    }

    public void setLocalModify(boolean localModify) {
        this.localModify = localModify;
    }

    public boolean isProject() {
        return false;
    }

    public boolean isFolder() {
        if (this.type == 1) {
            return true;
        }
        return false;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Returns null when the parent is a plain BaseSpaceModel or is absent, so items directly under
     * a project node have no parent id; a root file model parent does supply its id.
     */
    public String getParentId() {
        BaseSpaceModel baseSpaceModel = getParent();
        if (baseSpaceModel instanceof EnterpriseSpaceFileModel) {
            return baseSpaceModel.getId();
        }
        return null;
    }

    public boolean isServerModify() {
        return serverModify;
    }

    public void setServerModify(boolean serverModify) {
        this.serverModify = serverModify;
    }

    /**
     * True only when both the server and the local copy are marked as changed.
     */
    public boolean isServerNLocalModifid() {
        if (this.serverModify && this.localModify) {
            return true;
        }
        return false;
    }
}
