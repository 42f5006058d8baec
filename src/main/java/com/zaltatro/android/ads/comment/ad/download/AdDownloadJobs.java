package com.zaltatro.android.ads.comment.ad.download;

import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

/** Starts the downloads of ad files, as resources of the file manager (not songs of the user). */
class AdDownloadJobs {
    static final FileHolder AD_RESOURCE_HOLDER = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getType(),
            FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getName());

    private AdDownloadJobs() {
    }

    /** The job of the file's download; null for no file, or when the file manager refuses it. */
    static KGDownloadJob create(KGFile file) {
        return file == null ? null : DownloadManager2.download(file, AD_RESOURCE_HOLDER, true);
    }
}
