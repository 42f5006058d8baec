package com.zaltatro.common.utils;

import com.zaltatro.framework.setting.comment.SettingPreferences;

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
}
