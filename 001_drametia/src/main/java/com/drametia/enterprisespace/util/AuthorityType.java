/*
 * Pairs each folder authority constant with the title text the server uses for it, returned by
 * getTitle.
 */
package com.drametia.enterprisespace.util;

/**
 * Folder authorities, named as the server answers them.
 */
public enum AuthorityType {
    EDIT_FOLDER("编辑"),
    DOWNLOAD_FOLDER("下载");

    private final String title;

    AuthorityType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
