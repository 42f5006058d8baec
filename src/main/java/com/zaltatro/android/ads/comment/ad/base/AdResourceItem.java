package com.zaltatro.android.ads.comment.ad.base;

import com.zaltatro.common.filemanager.entity.KGFile;

/** A file that a comment-area ad shows (a picture or an animation), to be downloaded before it shows. */
public class AdResourceItem {
    private final KGFile downloadFile;

    public AdResourceItem(KGFile downloadFile) {
        this.downloadFile = downloadFile;
    }

    public KGFile getDownloadFile() {
        return downloadFile;
    }
}
