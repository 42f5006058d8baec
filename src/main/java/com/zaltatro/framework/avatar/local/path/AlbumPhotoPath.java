package com.zaltatro.framework.avatar.local.path;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.framework.avatar.helper.AvatarDirHelper;

import java.io.File;

/** Where an album's cover picture is kept on the device. */
public final class AlbumPhotoPath {
    private AlbumPhotoPath() {
    }

    /**
     * The album picture's file when it is on the device, else "": by album id when it is positive,
     * otherwise by the album's name.
     */
    public static String getPath(String albumName, int albumId) {
        String name = albumId > 0 ? String.valueOf(albumId) : AvatarDirHelper.encodeFileName(albumName);
        if (name.length() == 0) {
            return "";
        }
        File file = new File(StoragePaths.albumAvatarDir, name + ".jpg");
        return file.isFile() ? file.getAbsolutePath() : "";
    }
}
