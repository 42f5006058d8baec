package com.zaltatro.framework.avatar.helper;

import com.zaltatro.common.constant.StoragePaths;

/** Where a singer's picture is kept on the device, by the singer's (author) id. */
public final class AvatarDirHelper {
    private AvatarDirHelper() {
    }

    /** The file of the picture of the singer with this id (which may not be there yet). */
    public static String getAvatarPath(int avatarId) {
        return StoragePaths.singerResDir + avatarId + ".png";
    }
}
