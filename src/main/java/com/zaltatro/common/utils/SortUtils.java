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
    /** A list the app keeps for the user itself: "我喜欢" or "默认收藏". */
    public static boolean isSystemPlaylist(com.zaltatro.android.common.entity.Playlist playlist) {
        return com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil.isMyFavorite(playlist)
                || com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil.isDefaultFavorite(playlist);
    }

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

    /** By the song name's first letter ("#" last), then by name; both songs get their name type. */
    public static int compareByTitle(KGMusicForUI lhs, KGMusicForUI rhs) {
        lhs.setNameType(com.zaltatro.framework.database.LocalMusicDao.songNameType(lhs.getSongName()));
        rhs.setNameType(com.zaltatro.framework.database.LocalMusicDao.songNameType(rhs.getSongName()));
        return compareLetters(lhs.getSongLetter(), rhs.getSongLetter(), lhs.getSongName(), rhs.getSongName());
    }

    /** By the singer's first letter ("#" last), then by singer; both songs get their name type. */
    public static int compareBySinger(KGMusicForUI lhs, KGMusicForUI rhs) {
        lhs.setNameType(com.zaltatro.framework.database.LocalMusicDao.songNameType(lhs.getSingerName()));
        rhs.setNameType(com.zaltatro.framework.database.LocalMusicDao.songNameType(rhs.getSingerName()));
        return compareLetters(lhs.getSingerLetter(), rhs.getSingerLetter(), lhs.getSingerName(), rhs.getSingerName());
    }

    private static int compareLetters(String lhsLetter, String rhsLetter, String lhsName, String rhsName) {
        boolean lhsOther = "#".equals(lhsLetter);
        boolean rhsOther = "#".equals(rhsLetter);
        if (lhsOther != rhsOther) {
            return lhsOther ? 1 : -1;
        }
        int byLetter = lhsLetter.compareTo(rhsLetter);
        return byLetter != 0 ? byLetter : com.zaltatro.framework.database.LocalMusicDao.sortByName(lhsName, rhsName);
    }

    /**
     * Where each first letter (lower case, "#" for others) first appears in the sorted songs:
     * mode 4 by song name, 5 by singer. The map is filled and returned.
     */
    public static java.util.HashMap<String, Integer> buildIndexMap(List<KGMusicForUI> songs, int mode,
            java.util.HashMap<String, Integer> map) {
        java.util.HashMap<String, Integer> result = map != null ? map : new java.util.HashMap<String, Integer>();
        for (int i = 0; i < songs.size(); i++) {
            KGMusicForUI song = songs.get(i);
            String letter = (mode == 5 ? song.getSingerLetter() : song.getSongLetter()).toLowerCase();
            if (!result.containsKey(letter)) {
                result.put(letter, i);
            }
        }
        return result;
    }

    /** Sorts by song name and fills the letter index. */
    public static void sortByTitle(List<KGMusicForUI> songs, java.util.HashMap<String, Integer> indexMap) {
        Collections.sort(songs, new Comparator<KGMusicForUI>() {
            @Override
            public int compare(KGMusicForUI lhs, KGMusicForUI rhs) {
                return compareByTitle(lhs, rhs);
            }
        });
        if (indexMap != null) {
            indexMap.clear();
            buildIndexMap(songs, 4, indexMap);
        }
    }

    /** Sorts by singer and fills the letter index. */
    public static void sortBySinger(List<KGMusicForUI> songs, java.util.HashMap<String, Integer> indexMap) {
        Collections.sort(songs, new Comparator<KGMusicForUI>() {
            @Override
            public int compare(KGMusicForUI lhs, KGMusicForUI rhs) {
                return compareBySinger(lhs, rhs);
            }
        });
        if (indexMap != null) {
            indexMap.clear();
            buildIndexMap(songs, 5, indexMap);
        }
    }

    /** Back to the playlist's own order (its sort weights; equal ones keep their order). */
    public static void restoreDefaultOrder(List<KGMusicForUI> songs) {
        Collections.sort(songs, new Comparator<KGMusicForUI>() {
            @Override
            public int compare(KGMusicForUI lhs, KGMusicForUI rhs) {
                return Integer.compare(lhs.getSortWeight(), rhs.getSortWeight());
            }
        });
    }

    /** The orders a song list can be sorted by, by their sort type. */
    public static android.util.SparseArray<SortItem> createSortItems(android.content.Context context) {
        android.util.SparseArray<SortItem> items = new android.util.SparseArray<>();
        for (SortItem item : com.zaltatro.android.mymusic.LocalMusicActions.getSortItems(context)) {
            items.put(item.id, item);
        }
        return items;
    }

    /** Latest added first, from the index from on (the rows before keep their place). */
    public static void sort(List<KGMusicForUI> songs, int from) {
        if (songs != null && songs.size() - from > 1) {
            Collections.sort(songs.subList(from, songs.size()), new Comparator<KGMusicForUI>() {
                @Override
                public int compare(KGMusicForUI lhs, KGMusicForUI rhs) {
                    return Long.compare(rhs.getSortTime(), lhs.getSortTime());
                }
            });
        }
    }

    /** Earliest added first, from the index from on. */
    public static void sortBy(List<KGMusicForUI> songs, int from) {
        sort(songs, from);
        if (songs != null && songs.size() - from > 1) {
            Collections.reverse(songs.subList(from, songs.size()));
        }
    }

    /** By song name, filling the letter index. */
    public static void sortBy(List<KGMusicForUI> songs, java.util.HashMap<String, Integer> indexMap) {
        sortByTitle(songs, indexMap);
    }

    /** By singer, filling the letter index. */
    public static void sort(List<KGMusicForUI> songs, java.util.HashMap<String, Integer> indexMap) {
        sortBySinger(songs, indexMap);
    }

    /** By the songs' sort weights (see DownloadCacheDao.saveList). */
    public static void sort(List<KGMusicForUI> songs) {
        restoreDefaultOrder(songs);
    }
}
