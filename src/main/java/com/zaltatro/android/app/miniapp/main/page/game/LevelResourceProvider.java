/*
 * Maps a level number to a pair of resource ids, with the level-name string at index 0 and a
 * drawable at index 1. A normal table and a highlight table share the same names but use different
 * drawables. Levels 1 to 8 have entries, and any other value, such as 0, a negative or 9, falls
 * back to level name 0 and drawable aus. Each call returns a new array, with strings from the
 * common R class and drawables from the remix R class.
 */
package com.zaltatro.android.app.miniapp.main.page.game;

import com.zaltatro.common.R;

public class LevelResourceProvider {
    /**
     * For example, level 3 yields {miniapp_level_name_3, d33} and level 9 yields the fallback
     * pair.
     */
    public static int[] getLevelResources(int level) {
        if (level == 1) {
            return new int[]{R.string.miniapp_level_name_1, com.zaltatro.android.remix.R.drawable.d31};
        } else if (level == 2) {
            return new int[]{R.string.miniapp_level_name_2, com.zaltatro.android.remix.R.drawable.d32};
        } else if (level == 3) {
            return new int[]{R.string.miniapp_level_name_3, com.zaltatro.android.remix.R.drawable.d33};
        } else if (level == 4) {
            return new int[]{R.string.miniapp_level_name_4, com.zaltatro.android.remix.R.drawable.d34};
        } else if (level == 5) {
            return new int[]{R.string.miniapp_level_name_5, com.zaltatro.android.remix.R.drawable.d35};
        } else if (level == 6) {
            return new int[]{R.string.miniapp_level_name_6, com.zaltatro.android.remix.R.drawable.d36};
        } else if (level == 7) {
            return new int[]{R.string.miniapp_level_name_7, com.zaltatro.android.remix.R.drawable.d37};
        } else if (level == 8) {
            return new int[]{R.string.miniapp_level_name_8, com.zaltatro.android.remix.R.drawable.d38};
        }
        return new int[]{R.string.miniapp_level_name_0, com.zaltatro.android.remix.R.drawable.aus};
    }

    /**
     * Same level names as getLevelResources, e.g. level 2 yields {miniapp_level_name_2, d3_}.
     */
    public static int[] getLevelHighlightResources(int level) {
        if (level == 1) {
            return new int[]{R.string.miniapp_level_name_1, com.zaltatro.android.remix.R.drawable.d39};
        } else if (level == 2) {
            return new int[]{R.string.miniapp_level_name_2, com.zaltatro.android.remix.R.drawable.d3_};
        } else if (level == 3) {
            return new int[]{R.string.miniapp_level_name_3, com.zaltatro.android.remix.R.drawable.d3a};
        } else if (level == 4) {
            return new int[]{R.string.miniapp_level_name_4, com.zaltatro.android.remix.R.drawable.d3b};
        } else if (level == 5) {
            return new int[]{R.string.miniapp_level_name_5, com.zaltatro.android.remix.R.drawable.d3c};
        } else if (level == 6) {
            return new int[]{R.string.miniapp_level_name_6, com.zaltatro.android.remix.R.drawable.d3d};
        } else if (level == 7) {
            return new int[]{R.string.miniapp_level_name_7, com.zaltatro.android.remix.R.drawable.d3e};
        } else if (level == 8) {
            return new int[]{R.string.miniapp_level_name_8, com.zaltatro.android.remix.R.drawable.d3f};
        }
        // The fallback pair matches getLevelResources exactly, so an unknown level looks the same
        // highlighted or not.
        return new int[]{R.string.miniapp_level_name_0, com.zaltatro.android.remix.R.drawable.aus};
    }
}
