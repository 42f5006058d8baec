/*
 * Builds a MediaItem from a file path, reading the image dimensions from the file without decoding
 * its pixels and the size from the file length. An empty or null path gives null.
 */
package com.zaltatro.android.gallery.helpers;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.android.gallery.data.MediaItem;

import java.io.File;

public class MediaItemFactory {
    public static MediaItem fromFile(String filePath, String mimeType) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        //只解析图片的宽高信息，不加载图片的像素数据
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // If the file cannot be decoded as an image, outWidth and outHeight are -1; a missing file
        // also has length 0.
        BitmapFactory.decodeFile(filePath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        File file = new File(filePath);
        return new MediaItem(filePath, mimeType, file.length(), width, height);
    }
}
