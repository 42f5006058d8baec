package com.zaltatro.common.utils;

import java.io.File;

/**
 * A file of the app's own storage (files dir, caches, downloads).
 */
public class LocalFile extends File {

    public LocalFile(String path) {
        super(path);
    }

    public LocalFile(String parent, String child) {
        super(parent, child);
    }

    public LocalFile(File parent, String child) {
        super(parent, child);
    }
}
