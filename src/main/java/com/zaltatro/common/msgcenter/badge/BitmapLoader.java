package com.zaltatro.common.msgcenter.badge;

import android.graphics.Bitmap;

import com.zaltatro.common.utils.BitmapUtil;

/** Reads a picture file scaled down near the size it is shown at. */
public class BitmapLoader {

    /** The picture at about height by width pixels; null when it can't be read. */
    public static Bitmap loadBitmap(String path, int height, int width) {
        return BitmapUtil.decodeFile(path, width, height);
    }
}
