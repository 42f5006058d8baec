package com.zaltatro.common.utils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The sort orders of the song lists.
 */
public class SortUtils {
    /**
     * Sets the sort order of the local songs (3, the default, when the order must be reset); the
     * local list is sorted by it the next time it loads.
     */
    public static boolean apply(int sortType) {
        return SettingPreferences.getInstance().setLocalAudioSortType(sortType);
    }

    /**
     * Puts the songs in the order of their sort keys, ascending (as MusicSortKeyComparator does);
     * tag names the caller in the debug log.
     */
    public static void sort(List<? extends KGMusic> musics, String tag) {
        if (musics == null || musics.size() < 2) {
            return;
        }
        Collections.sort(musics, new Comparator<KGMusic>() {
            @Override
            public int compare(KGMusic lhs, KGMusic rhs) {
                return String.valueOf(lhs == null ? null : lhs.getSortKey())
                        .compareTo(String.valueOf(rhs == null ? null : rhs.getSortKey()));
            }
        });
        if (DebugLog.isDebug) {
            DebugLog.d("SortUtils", tag + " sorted " + musics.size());
        }
    }

    /**
     * Orders two songs by their sort keys, ascending, as sort does; a song without a sort key is
     * ordered by its display name.
     */
    public static int compareAsc(KGMusic lhs, KGMusic rhs) {
        return sortText(lhs).compareToIgnoreCase(sortText(rhs));
    }

    /** The reverse of compareAsc. */
    public static int compareDesc(KGMusic lhs, KGMusic rhs) {
        return compareAsc(rhs, lhs);
    }

    private static String sortText(KGMusic music) {
        if (music == null) {
            return "";
        }
        Object key = music.getSortKey();
        String text = key == null ? music.getDisplayName() : String.valueOf(key);
        return text == null ? "" : text;
    }

    /** Whether a "yyyy-MM-dd HH:mm:ss" time (such as the user's registration time) is today. */
    public static boolean isToday(String time) {
        long millis = DateUtils2.parseTime(time);
        return millis > 0 && DateUtils2.isToday(millis);
    }

    /**
     * Most played first. counts, when given, holds play counts by song hash that stand for the
     * songs' own; a song without one there keeps its own.
     */
    public static void sortByPlayCount(List<KGMusicForUI> musics, final Map<String, Long> counts) {
        if (musics == null || musics.size() < 2) {
            return;
        }
        Collections.sort(musics, new Comparator<KGMusicForUI>() {
            @Override
            public int compare(KGMusicForUI lhs, KGMusicForUI rhs) {
                return Long.compare(playCount(rhs, counts), playCount(lhs, counts));
            }
        });
    }

    private static long playCount(KGMusicForUI music, Map<String, Long> counts) {
        if (counts != null && music.getHashValue() != null) {
            Long count = counts.get(music.getHashValue());
            if (count != null) {
                return count;
            }
        }
        return music.getPlayCount();
    }

    /**
     * Latest first by the time each song was added or updated. times, when given, holds such times
     * by song hash that stand for the songs' own.
     */
    public static void sortByUpdateTime(List<KGMusicForUI> musics, final Map<String, Long> times) {
        if (musics == null || musics.size() < 2) {
            return;
        }
        Collections.sort(musics, new Comparator<KGMusicForUI>() {
            @Override
            public int compare(KGMusicForUI lhs, KGMusicForUI rhs) {
                return Long.compare(updateTime(rhs, times), updateTime(lhs, times));
            }
        });
    }

    private static long updateTime(KGMusicForUI music, Map<String, Long> times) {
        if (times != null && music.getHashValue() != null) {
            Long time = times.get(music.getHashValue());
            if (time != null) {
                return time;
            }
        }
        return music.getTimestamp();
    }
}
