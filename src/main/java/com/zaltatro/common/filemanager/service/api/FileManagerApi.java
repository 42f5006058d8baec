package com.zaltatro.common.filemanager.service.api;

import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

/** The pages' download calls on the file manager. */
public final class FileManagerApi {

    private FileManagerApi() {
    }

    /** Adds the file's download under the holder; dataIntegrityCheck verifies it when done. */
    public static KGDownloadJob download(KGFile file, FileHolder holder, boolean dataIntegrityCheck) {
        return DownloadManager2.download(file, holder, dataIntegrityCheck);
    }
}
