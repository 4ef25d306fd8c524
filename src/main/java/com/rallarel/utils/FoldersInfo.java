/*
 * Holds one immutable folder-and-title pair: both fields are set once in the constructor and are
 * only read back through the getters.
 */
package com.rallarel.utils;

/** One entry of assets/<cards|stamps>/contents.json: a category folder and its tab title. */
public class FoldersInfo {
    private final String folder;
    private final String title;

    public FoldersInfo(String folder, String title) {
        this.folder = folder;
        this.title = title;
    }

    public String getFolder() {
        return folder;
    }

    public String getTitle() {
        return title;
    }
}
