package com.zaltatro.framework.share.common;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Turns a picture to share into the text form that web pages take. */
public class ShareImageHelper {

    /** The picture as base64 of its JPEG (quality 90, no line breaks); null for a missing or recycled picture. */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
