/*
 * Helpers for song list screens: a skin-tinted icon, a check for a marker in a song's source path,
 * a per-user bucket block check from remote config, and a map from leading pinyin letter to list
 * position.
 */
package com.zaltatro.common.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MusicListUtils {
    public static Drawable getSkinIcon(SkinColorType skinColorType) {
        // mutate keeps the color filter from affecting other uses of the same drawable resource.
        Drawable drawable = KGCommonApplication.getContext().getResources().getDrawable(R.drawable.onerecone_recimage).mutate();
        SkinManager2.getInstance();
        drawable.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(skinColorType)));
        return drawable;
    }

    public static boolean isYiTuiYi(String str) {
        return !TextUtils.isEmpty(str) && str.contains("/一推一");
    }

    public static boolean isNotBlockedBucket() {
        String buckets = ConfigManager.getInstance().getString(AppConstants.BLOCKED_USER_BUCKETS);
        // The config value is a comma-separated list compared with the last decimal digit of the
        // user id. Id 12345 gives "5", so the list "3,5" blocks that user. Parts are not trimmed.
        // With no config or no logged-in user the result is true.
        if (!TextUtils.isEmpty(buckets)) {
            ArrayList list = new ArrayList(Arrays.asList(buckets.split(",")));
            if (UserPrefs.hasValidUser() && list.contains(String.valueOf(UserPrefs.getValidUserId() % 10))) {
                return false;
            }
        }
        return true;
    }

    // Maps each leading letter (or "#") to the index of the first song carrying it.
    public static <T> HashMap<String, Integer> buildLetterIndex(List<T> list, int type) {
        // Every element is cast to KGMusicForUI, and items whose source path holds the marker are
        // skipped. Type 5 reads singer pinyin and type 4 reads song pinyin. Any other type, or a
        // null item, leaves pinyinType at -1, so that item never enters the map.
        HashMap<String, Integer> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            String pinyin = null;
            KGMusicForUI music = (KGMusicForUI) list.get(i);
            if (music == null || !isYiTuiYi(music.getSourcePath())) {
                int pinyinType;
                if (type == 5) {
                    if (music != null) {
                        pinyin = music.getSingerNamePinyin();
                        pinyinType = music.getPinyinType();
                    } else {
                        pinyinType = -1;
                    }
                } else if (type == 4 && music != null) {
                    pinyin = music.getSongNamePinyin();
                    pinyinType = music.getPinyinType();
                } else {
                    pinyinType = -1;
                }
                char firstChar;
                String letter;
                // Only pinyin types 1 and 3 with a lowercase a–z first letter give a letter;
                // anything else, such as "Bai" or "3d", falls under "#".
                if (!TextUtils.isEmpty(pinyin) && (pinyinType == 3 || pinyinType == 1) && (firstChar = pinyin.charAt(0)) >= 'a' && firstChar <= 'z') {
                    letter = "" + firstChar;
                } else {
                    letter = "#";
                }
                // Only the first index per letter is kept: pinyins "bai", "an", "bo" at 0, 1, 2
                // give b to 0 and a to 1.
                if (pinyinType != -1 && !map.containsKey(letter)) {
                    map.put(letter, i);
                }
            }
        }
        return map;
    }
}
