package com.zaltatro.framework.service.ipc.core.cloud;

import com.zaltatro.common.filemanager.entity.KGFile;

/** Whether a file is played from the user's music cloud: it carries a cloud id or cloud file id. */
public class CloudMusicChecker {

    public static boolean isCloudMusic(KGFile file) {
        return file != null && (file.getCloudId() > 0 || file.getCloudFileId() > 0);
    }
}
