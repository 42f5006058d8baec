/*
 * Persists two expand/collapse flags as one JSON string under a single preference key and reads
 * them back. Every call re-reads and re-parses the stored string, and updateExpandStatus rewrites
 * the whole object after changing one flag, so the other flag keeps its stored value. Both flags
 * default to true when nothing is stored, when the string does not parse, or when a key is absent.
 */
package com.zaltatro.ktv.android.main.mine2;

import android.text.TextUtils;

import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储展开状态
 */
public class ExpandStateStore {

    private static final String KEY_EXPAND_STATUS = "key_mine_ktv_title_expand_status";

    private static final String KEY_MINE_OPUS_LIST_EXPAND = "mine_opus_list_expand";
    private static final String KEY_FAV_OPUS_LIST_EXPAND = "fav_opus_list_expand";

    /**
     * Type 1 or 2 also reports a statistics event naming the new state; any other type changes no
     * flag, but the string is still written back, normalized to contain both keys.
     */
    public static void updateExpandStatus(int type, boolean isExpand) {
        String status = PreferenceUtil.getString(KEY_EXPAND_STATUS, "");
        ExpandState expandState = parseExpandState(status);
        switch (type) {
            case 1: // 我的K歌作品
                StatisticsHelper.reportEvent("K歌", isExpand ? "我的K歌作品展开" : "我的K歌作品收起");
                expandState.mineOpusExpanded = isExpand;
                break;
            case 2: // 我收藏的作品
                StatisticsHelper.reportEvent("K歌", isExpand ? "我收藏作品展开" : "我收藏作品收起");
                expandState.favOpusExpanded = isExpand;
                break;
        }
        PreferenceUtil.putString(KEY_EXPAND_STATUS, serializeExpandState(expandState));
    }

    /**
     * Types other than 1 and 2 return false, unlike the true default used for stored flags.
     */
    public static boolean isExpanded(int type) {
        String status = PreferenceUtil.getString(KEY_EXPAND_STATUS, "");
        ExpandState expandState = parseExpandState(status);

        switch (type) {
            case 1:
                return expandState.mineOpusExpanded;
            case 2:
                return expandState.favOpusExpanded;
            default:
                return false;
        }
    }

    /**
     * A parse failure is logged and the fresh ExpandState with both flags true is returned, so a
     * corrupt value reads as expanded.
     */
    private static ExpandState parseExpandState(String status) {
        ExpandState expandState = new ExpandState();
        if (!TextUtils.isEmpty(status)) {
            try {
                JSONObject json = new JSONObject(status);
                expandState.mineOpusExpanded = json.optBoolean(KEY_MINE_OPUS_LIST_EXPAND, true);
                expandState.favOpusExpanded = json.optBoolean(KEY_FAV_OPUS_LIST_EXPAND, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return expandState;
    }

    private static String serializeExpandState(ExpandState expandState) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_MINE_OPUS_LIST_EXPAND, expandState.mineOpusExpanded);
            json.put(KEY_FAV_OPUS_LIST_EXPAND, expandState.favOpusExpanded);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static class ExpandState {

        public boolean mineOpusExpanded = true;
        public boolean favOpusExpanded = true;

    }
}
