package com.zaltatro.common.filemanager.store;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.FileManagerService;

/** Where the file manager keeps a file. */
public final class FileStore {

    private FileStore() {
    }

    /** The path of the file with the id; "" when the file manager doesn't know it. */
    public static String getPath(long fileId) {
        KGFile file = FileManagerService.getInstance().getFileById(fileId);
        return file == null || file.getFilePath() == null ? "" : file.getFilePath();
    }
}
