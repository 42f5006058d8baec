package com.zaltatro.android.skin.download;

import java.util.HashSet;
import java.util.Set;

/** A snapshot of the theme downloads under way: the ids of the themes now downloading. */
public class ThemeDownloadState {
    private final Set<Integer> downloadingIds = new HashSet<>();

    ThemeDownloadState(Set<Integer> ids) {
        downloadingIds.addAll(ids);
    }

    public boolean isDownloading(int themeId) {
        return downloadingIds.contains(themeId);
    }
}
