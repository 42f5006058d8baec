package com.zaltatro.android.skin.util;

import android.text.TextUtils;

import com.zaltatro.android.skin.download.ThemeDownloadState;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.widget.ThemeState;

/**
 * Gives an online theme the state its button shows, from the downloads under way, the local copy
 * of the theme (null when it is not downloaded) and the skin now in use.
 */
public final class ThemeBinder {

    private ThemeBinder() {
    }

    public static void bind(ThemeItem online, ThemeItem local, ThemeDownloadState downloads, String currentSkin) {
        if (online == null) {
            return;
        }
        if (downloads != null && downloads.isDownloading(online.getThemeId())) {
            online.setState(ThemeState.DOWNLOADING);
            return;
        }
        if (local == null) {
            online.setState(ThemeState.DOWNLOAD);
            return;
        }
        if (TextUtils.isEmpty(online.getPath())) {
            online.setPath(local.getPath());
        }
        boolean using = !TextUtils.isEmpty(currentSkin) && !TextUtils.isEmpty(local.getPath())
                && local.getPath().endsWith(currentSkin);
        boolean outdated = !TextUtils.isEmpty(online.getMd5()) && !TextUtils.isEmpty(local.getMd5())
                && !online.getMd5().equals(local.getMd5());
        if (outdated) {
            online.setState(using ? ThemeState.UPDATE_USING : ThemeState.UPDATE);
        } else {
            online.setState(using ? ThemeState.USING : ThemeState.USE);
        }
    }
}
