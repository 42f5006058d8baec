package com.zaltatro.android.userCenter.newest;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;

/**
 * Where the user centre keeps the captures of its page: the header (the singer tab's cover) and
 * the content below it (the works tab's cover), as PNG files in the app's cache folder.
 */
public final class UserCenterKeys {

    private UserCenterKeys() {
    }

    public static String getSingerTabKey() {
        return path("user_center_header.png");
    }

    public static String getWorkTabKey() {
        return path("user_center_content.png");
    }

    private static String path(String name) {
        Context context = KGCommonApplication.getContext();
        File dir = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getCacheDir();
        return new File(new File(dir, "usercenter"), name).getPath();
    }
}
