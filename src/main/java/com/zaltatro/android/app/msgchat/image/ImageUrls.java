package com.zaltatro.android.app.msgchat.image;

import java.io.File;

/** What the image loader is given for a picture on the device. */
public class ImageUrls {

    /** The local picture at path as the loader's model: its file. */
    public static File fromPath(String path) {
        return path == null ? null : new File(path);
    }
}
