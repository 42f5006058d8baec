package com.zaltatro.framework.avatar.util;

import com.zaltatro.common.utils.StringUtils;

/** Addresses and file names of the singer pictures that the avatar service names. */
public final class AvatarPathHelper {
    /** The width a singer's avatar address is asked in. */
    private static final int AVATAR_SIZE = 240;
    /** Where the image host keeps the singers' pictures: a size, the picture's date folder, its name. */
    private static final String IMAGE_HOST = "http://img.example/singer/" + StringUtils.SIZE_PLACEHOLDER + "/";

    private AvatarPathHelper() {
    }

    /** The avatar address with its "{size}" filled in; "" for none. */
    public static String formatAvatarUrl(String url) {
        if (url == null) {
            return "";
        }
        return StringUtils.resizeImageUrl(url, AVATAR_SIZE);
    }

    /**
     * A picture by its name: a portrait is kept under its own name in the singer's folder, so its
     * file name is given; any other picture is fetched from the image host, from the date folder
     * (the name's first 8 characters) it is filed under.
     */
    public static String buildImagePath(String dateFolder, String imageName, boolean isPortrait) {
        if (isPortrait) {
            return imageName;
        }
        return IMAGE_HOST + dateFolder + "/" + imageName;
    }
}
