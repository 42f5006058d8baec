package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.protocol.MvDetailProtocol;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * Fills the download/play URL of an MV file for a chosen quality. The MV's own URL for that
 * quality is used when it has one; otherwise the MV detail is requested (which writes the URLs
 * into the same MV) and read again. Runs the request on the calling thread, so callers call it
 * off the main thread.
 */
public class UrlRequester {

    public static void requestUrl(KGFile file, AudioQuality quality, MV mv) {
        if (file == null || quality == null || mv == null) {
            return;
        }
        String url = mv.getUrlOf(quality);
        if (TextUtils.isEmpty(url)) {
            MvDetailProtocol.MvDetailResult result = MvDetailProtocol.getMvDetail(mv);
            if (result != null && result.success) {
                url = mv.getUrlOf(quality);
            }
        }
        if (!TextUtils.isEmpty(url)) {
            file.setUrl(url);
            String[] urls = mv.getHashArrayOf(quality);
            if (urls != null && urls.length > 0) {
                file.setUrls(urls);
            }
        }
    }

    public static void fillUrl(KGFile file, AudioQuality quality, MV mv) {
        requestUrl(file, quality, mv);
    }

    public static void prepare(KGFile file, AudioQuality quality, MV mv) {
        requestUrl(file, quality, mv);
    }

    public static void request(KGFile file, AudioQuality quality, MV mv) {
        requestUrl(file, quality, mv);
    }
}
