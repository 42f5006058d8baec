package com.zaltatro.android.app.eq.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltatro.common.utils.DebugLog;

/** Reads a picture file with the caller's decoding options. */
public class BitmapDecoder {

    /** The picture, or null when the file can't be read or memory runs out. */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
            return null;
        }
    }
}
