/*
 * Stores which single song tag the user selected, either a language tag or a style tag, in the
 * "selected" preference store via SharedPreferencedUtil. setSelectedTag clears both keys first, so
 * at most one holds a value at a time, and the getters read them back.
 */
package com.zaltatro.android.recommend;

import cn.com.mma.mobile.tracking.util.SharedPreferencedUtil;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.CategoryItem;
import com.zaltatro.common.utils.DebugLog;

public class SongLabelHelper {

    public static String getSelectedLangTag() {
        return SharedPreferencedUtil.getString(KGCommonApplication.getContext(), "selected", "lang_tagid");
    }

    public static String getSelectedStyleTag() {
        return SharedPreferencedUtil.getString(KGCommonApplication.getContext(), "selected", "style_tagid");
    }

    public static void setSelectedTag(CategoryItem categoryItem) {
        if (categoryItem == null) {
            return;
        }
        String tagKey = categoryItem.getTagKey();
        String tagValue = categoryItem.getTagId();
        // Clearing first means a category with any other key leaves both tags empty; only debug
        // builds warn, and not for type 3 items.
        resetSelectedTag();
        if (DebugLog.DEBUG)
            DebugLog.debug("NewSongLabelHelper", "setSelectedTag: " + categoryItem);
        // Only the language_ids and tag_ids keys are stored, and the tag id, not the key, is the
        // saved value.
        if ("language_ids".equals(tagKey)) {
            saveLangTag(tagValue);
        } else if ("tag_ids".equals(tagKey)) {
            saveStyleTag(tagValue);
        } else {
            if (DebugLog.DEBUG && categoryItem.getType() != 3) {
                DebugLog.warn("NewSongLabelHelper", "setSelectedTag with wrong tagKey");
            }
        }
    }

    public static void resetSelectedTag() {
        if (DebugLog.DEBUG) {
            DebugLog.debug("NewSongLabelHelper", "resetSelectedTag");
        }
        saveLangTag((String) null);
        saveStyleTag((String) null);
    }

    private static void saveLangTag(String langTag) {
        SharedPreferencedUtil.putString(KGCommonApplication.getContext(), "selected", "lang_tagid", langTag);
    }

    private static void saveStyleTag(String styleId) {
        SharedPreferencedUtil.putString(KGCommonApplication.getContext(), "selected", "style_tagid", styleId);
    }
}
