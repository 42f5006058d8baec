package com.zaltatro.common.filemanager.service.api;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGFile;

import java.util.List;

/** The pages' calls on the file manager (com.zaltatro.common.filemanager.service.FileManagerService) by holder and key. */
public final class FileManagerService {

    private FileManagerService() {
    }

    private static com.zaltatro.common.filemanager.service.FileManagerService service() {
        return com.zaltatro.common.filemanager.service.FileManagerService.getInstance();
    }

    /** The holder lets the file go. */
    public static boolean removeHolder(FileHolder holder, long fileId) {
        return fileId > 0 && holder != null && service().releaseFile(fileId, holder);
    }

    /** Every holder lets the file under the key go. */
    public static void releaseFile(String fileKey) {
        if (fileKey == null || fileKey.length() == 0) {
            return;
        }
        KGFile file = service().getFileByName(fileKey);
        if (file == null) {
            return;
        }
        List<FileHolder> holders = service().getHoldersById(file.getFileId());
        for (FileHolder holder : holders) {
            service().releaseFile(file.getFileId(), holder);
        }
    }
}
