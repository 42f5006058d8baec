package com.zaltatro.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Reads a picture file (a picked or cropped image) into a bitmap. */
public class BitmapDecoder {

    /** The picture at path, or null when it can't be read or memory runs out. */
    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
            return null;
        }
    }
}
