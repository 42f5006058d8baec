package com.zaltatro.android.app.tabting.recommend.stat;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended songs the new-song tab last dropped as repeats of songs it had shown, kept in
 * memory until a load brings none.
 */
public final class RecommendSongCache {

    private static final List<Object> duplicates = new ArrayList<>();

    private RecommendSongCache() {
    }

    public static synchronized void saveDuplicates(List<?> songs) {
        duplicates.clear();
        if (songs != null) {
            duplicates.addAll(songs);
        }
    }

    public static synchronized void clearDuplicates() {
        duplicates.clear();
    }
}
