package com.zaltatro.android.tingdiy;

import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * The song that the ringtone maker (DIY) works on, and whether it was picked from the search,
 * kept while the maker's page is opened.
 */
public final class TingDiyState {
    public static KGFile currentFile;
    public static boolean fromSearch;

    private TingDiyState() {
    }
}
