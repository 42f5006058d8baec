package com.zaltatro.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/** Turns a picture handed over as Base64 text (optionally a "data:...;base64," address) into a bitmap. */
public class ImageDataDecoder {

    /** The picture, or null when the text is no picture. */
    public static Bitmap decode(String data) {
        if (data == null) {
            return null;
        }
        int comma = data.indexOf(";base64,");
        if (comma >= 0) {
            data = data.substring(comma + 8);
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
