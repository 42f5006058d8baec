package com.zaltatro.android.ads.comment.ad.base;

import com.zaltatro.common.filemanager.KGDownloadJob;

/** Downloads the files that comment-area ads show. */
public interface AdResourceDownloader {
    /** Starts the download of the ad's file; the job, or null when the file manager refuses it. */
    KGDownloadJob getDownloadJob(AdResourceItem adItem);
}
