/*
 * Tree node for the enterprise space. Each node has an id, a name, an optional parent and a child
 * list created on first use. setItems and AddItems set each child's parent to this node, which
 * lets getProjectId, getPath and getLocalPath walk upward. Base nodes report themselves as
 * projects and never as folders, and subclasses override both checks.
 */
package com.drametia.enterprisespace.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseSpaceModel {
    private String id;
    private String name;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BaseSpaceModel getParent() {
        return this.parent;
    }

    public void setParent(BaseSpaceModel parent) {
        this.parent = parent;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.id).append('\t').append(this.name);
        return sb.toString();
    }

    public boolean isProject() {
        return true;
    }

    public boolean isFolder() {
        return false;
    }

    /**
     * Returns this node's id when it is a project. Otherwise it walks up the parents and returns
     * the first project met while a parent remains, or else the topmost node's id. Example: file →
     * folder → project with no parent yields the project's id.
     */
    public String getProjectId() {
        BaseSpaceModel space = this;
        if (space.isProject()) {
            return space.getId();
        }
        for (; space.parent != null; space = space.parent) {
            if (space.isProject()) {
                return space.getId();
            }
        }
        return space.getId();
    }

    private List<BaseSpaceModel> items;
    private BaseSpaceModel parent;

    /**
     * The list is created on first access, so this never returns null, even after setItems(null).
     */
    public List<BaseSpaceModel> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        return this.items;
    }

    public void setItems(List<BaseSpaceModel> items) {
        this.items = items;
        if (items != null) {
            for (BaseSpaceModel baseSpaceModel : items) {
                baseSpaceModel.setParent(this);
            }
        }
    }

    /**
     * Replaces rather than appends: existing children are cleared first, and a null argument
     * leaves the list empty.
     */
    public void AddItems(List<EnterpriseSpaceFileModel> items) {
        getItems().clear();
        if (items != null) {
            for (EnterpriseSpaceFileModel baseSpaceModel : items) {
                getItems().add(baseSpaceModel);
                baseSpaceModel.setParent(this);
            }
        }
    }

    /**
     * Prepends this node and then recurses, so the list ends root first, e.g. [project, folder,
     * file].
     */
    public void getPath(List<BaseSpaceModel> path) {
        path.add(0, this);
        if (getParent() != null) {
            getParent().getPath(path);
        }
    }

    public String getParentId() {
        return null;
    }

    /**
     * Joins a fixed top folder name and this node's name with the platform file separator; file
     * nodes override this with a stored path.
     */
    public String getLocalPath() {
        return "我的项目" + File.separator + getName();
    }

    public boolean isLocal() {
        return false;
    }
}
