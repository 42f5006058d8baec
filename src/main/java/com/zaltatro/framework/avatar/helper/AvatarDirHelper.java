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

    /** A song's file name as the avatar service takes it: trimmed and URL-encoded (UTF-8); "" for none. */
    public static String encodeFileName(String fileName) {
        if (fileName == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(fileName.trim(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return fileName.trim();
        }
    }

    /** The folder under root that holds the pictures of the singer with this (author) id, ending in a separator. */
    public static String getAuthorDir(String root, int authorId) {
        return root + authorId + java.io.File.separator;
    }
}
