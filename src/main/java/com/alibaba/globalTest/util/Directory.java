/*
 * Searches depth-first: each sub-folder gets its own Directory, whose matches are merged into the
 * caller's list.
 */
package com.alibaba.globalTest.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files under a folder and its sub-folders whose names match a regular expression.
 */
public class Directory {

    public List<File> files = new ArrayList<File>();

    public static Directory walk(String start, String regex) {
        Directory directory = new Directory();
        File[] children = new File(start).listFiles();
        // A null from listFiles, as for a missing path or a plain file, counts as no children.
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                directory.files.addAll(walk(child.getPath(), regex).files);
            } else if (child.getName().matches(regex)) {
                directory.files.add(child);
            }
        }
        return directory;
    }
}
