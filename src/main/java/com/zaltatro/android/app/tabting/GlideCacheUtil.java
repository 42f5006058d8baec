/*
 * Checks whether Glide's disk cache already holds a file for an image URL. It opens a disk LRU
 * cache over Glide's photo cache directory and looks up a key made from the URL with an empty
 * signature.
 */
package com.zaltatro.android.app.tabting;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;

import java.io.File;

public class GlideCacheUtil {

    /**
     * 判断图片是否有缓存
     */
    public static boolean isImageCached(Context context, String thumbImgUrl) {
        long t = System.currentTimeMillis();
        File imageFile = null;

        File file = com.bumptech.glide.Glide.getPhotoCacheDir(context);
        if (file != null) {
            // 获取缓存文件对象
            imageFile = com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.get(file, 1024 * 1024 * 250)
                    .get(new ImageUrlKey(thumbImgUrl, com.bumptech.glide.signature.EmptySignature.obtain()));
        }
        DebugLog.d("GlideUtils", "   time cost:" + (System.currentTimeMillis() - t));
        // A hit needs a returned file that still exists on disk. A null photo cache directory also
        // gives false.
        boolean cached = imageFile != null && imageFile.exists();
        if (DebugLog.isDebug) {
            if (cached) {
                cached = true;
                DebugLog.d("GlideUtils", "   file.exists():" + imageFile.toString() + "\nurl:" + thumbImgUrl);
            } else {
                DebugLog.d("GlideUtils", "   file.not exist" + "\nurl:" + thumbImgUrl);
            }
        }
        return cached;
    }
}
