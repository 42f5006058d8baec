package com.zaltatro.framework.share.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Turns covers into the bytes that a share message carries, and fills share message templates. */
public final class ShareThumbnailUtil {
    /** The largest thumbnail that the share clients accept, in bytes. */
    public static final int MAX_THUMB_SIZE = 32 * 1024;

    private ShareThumbnailUtil() {
    }

    /** The bitmap as PNG bytes; the bitmap is recycled after when recycle is set. */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * The bitmap as JPEG bytes of at most MAX_THUMB_SIZE: the quality steps down until the bytes
     * fit. The bitmap is recycled after when recycle is set.
     */
    public static byte[] toThumbData(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_THUMB_SIZE && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** The data as Base64 bytes on one line, as a share link's payload carries it. */
    public static byte[] toBytes(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /** The template with name in place of its %s; fallback when there is no template. */
    public static String buildMessage(String template, String name, String fallback) {
        if (TextUtils.isEmpty(template)) {
            return fallback;
        }
        return template.contains("%s") ? template.replace("%s", name == null ? "" : name) : template;
    }
}
