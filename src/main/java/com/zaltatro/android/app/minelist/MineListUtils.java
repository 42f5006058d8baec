/*
 * Static helpers for the mine list. They read and write the last selected playlist tab, decide
 * whether a red dot shows, and size a badge TextView by count. They also persist one expanded flag
 * per list section, stored as a single JSON string in SettingPreferences. setListExpanded and
 * isListExpanded each parse that string into an ExpandState through parseExpandState, and
 * setListExpanded writes it back through serializeExpandState, so every change reads, modifies and
 * rewrites the whole object. Missing or unparseable data falls back to the ExpandState field
 * defaults.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ugc.wusing.WusingUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MineListUtils {
    /**
     * Public mutable flag that starts true; nothing in this file reads it.
     */
    public static boolean enabled = true;

    /**
     * Returns the tab int stored under the navigation last-select key; MyPlaylistSectionViewHolder
     * compares it with 0 and 1.
     */
    public static int getSelectedTab() {
        return SettingPreferences.getInstance().getNavigationLastSelectPlayListType();
    }

    public static void setSelectedTab(int tab) {
        SettingPreferences.getInstance().setNavigationLastSelectPlayListType(tab);
    }

    /**
     * Three checks must pass in order: a valid user, a non-empty entry config from WusingUtils,
     * and either of two PreferenceManager2 states equal to 1. Any other state value, such as 0 or
     * 2, counts as off.
     */
    public static boolean shouldShowRedDot() {
        if (!UserPrefs.hasValidUser()) {
            return false;
        }
        if (TextUtils.isEmpty(WusingUtils.getEntryConfig())) {
            return false;
        }
        return PreferenceManager2.getInstance().getMineRedDotState() == 1
                || PreferenceManager2.getInstance().getWusingRedDotState() == 1;
    }

    /**
     * Picks one of four badge forms by count. Zero or negative gives an empty 8x8 dp dot; 1 to 9
     * gives a 12x12 dp digit; 10 to 99 gives a 12 dp high, 18 dp wide two-digit background; 100
     * and above shows "99+" at 22 dp wide. For example, 42 shows "42" at 18 dp. Sizes are written
     * into the view's existing LayoutParams object, so the view must already have one.
     */
    public static void updateRedPointBadge(Context context, int count, TextView textView) {
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        textView.setGravity(17);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        if (count <= 0) {
            textView.setText("");
            layoutParams.height = DisplayUtil.dip2px(context, 8.0f);
            layoutParams.width = DisplayUtil.dip2px(context, 8.0f);
            textView.setBackgroundResource(R.drawable.kg_navigation_red_point);
        } else if (count > 0 && count < 10) {
            textView.setText(String.valueOf(count));
            layoutParams.height = DisplayUtil.dip2px(context, 12.0f);
            layoutParams.width = DisplayUtil.dip2px(context, 12.0f);
            textView.setBackgroundResource(R.drawable.kg_navigation_red_point);
        } else if (count >= 10 && count < 100) {
            textView.setText(String.valueOf(count));
            layoutParams.height = DisplayUtil.dip2px(context, 12.0f);
            layoutParams.width = DisplayUtil.dip2px(context, 18.0f);
            textView.setBackgroundResource(R.drawable.kg_navigation_red_point_two_digit);
        } else {
            textView.setText("99+");
            layoutParams.height = DisplayUtil.dip2px(context, 12.0f);
            layoutParams.width = DisplayUtil.dip2px(context, 22.0f);
            textView.setBackgroundResource(R.drawable.kg_navigation_red_point_two_digit);
        }
    }

    /**
     * Mutable holder of one expanded flag per list section. Every flag defaults to true except
     * assetListExpanded, which defaults to false; parseExpandState uses the same defaults for keys
     * missing from the JSON.
     */
    public static class ExpandState {
        public boolean minePlayListExpanded = true;
        public boolean favPlayListExpanded = true;
        public boolean programListExpanded = true;
        public boolean assetListExpanded;
        public boolean miniAppListExpanded = true;
        public boolean ccOpusListExpanded = true;
        public boolean ccFavListExpanded = true;
        public boolean ccFollowListExpanded = true;
        public boolean createRadioListExpanded = true;
        public boolean kuqunFollowListExpanded = true;
    }

    /**
     * Loads the whole stored state, changes the flag or flags for tab, and saves everything back.
     * Tab 8 sets both the cc follow and create radio flags, while tab 10 sets only create radio.
     * An unknown tab changes no flag but still rewrites the stored string with all ten keys.
     */
    public static void setListExpanded(int tab, boolean expanded) {
        MineListUtils.ExpandState expandState = parseExpandState(SettingPreferences.getInstance().getMineTitleExpandStatus());
        switch (tab) {
            case 1:
                expandState.minePlayListExpanded = expanded;
                break;
            case 2:
                expandState.favPlayListExpanded = expanded;
                break;
            case 4:
                expandState.assetListExpanded = expanded;
                break;
            case 5:
                expandState.miniAppListExpanded = expanded;
                break;
            case 6:
                expandState.ccOpusListExpanded = expanded;
                break;
            case 7:
                expandState.ccFavListExpanded = expanded;
                break;
            case 8:
                expandState.ccFollowListExpanded = expanded;
                expandState.createRadioListExpanded = expanded;
                break;
            case 10:
                expandState.createRadioListExpanded = expanded;
                break;
            case 60:
                expandState.kuqunFollowListExpanded = expanded;
                break;
            case 20:
                expandState.programListExpanded = expanded;
                break;
            default:
                break;
        }
        String str = serializeExpandState(expandState);
        SettingPreferences.getInstance().setMineTitleExpandStatus(str);
    }

    /**
     * Reads the state fresh from preferences on each call. Tab 8 reports only
     * ccFollowListExpanded, although setListExpanded(8) also writes createRadioListExpanded. An
     * unknown tab returns false, unlike the true default most sections start with.
     */
    public static boolean isListExpanded(int tab) {
        MineListUtils.ExpandState expandState = parseExpandState(SettingPreferences.getInstance().getMineTitleExpandStatus());
        switch (tab) {
            case 1:
                return expandState.minePlayListExpanded;
            case 2:
                return expandState.favPlayListExpanded;
            case 4:
                return expandState.assetListExpanded;
            case 5:
                return expandState.miniAppListExpanded;
            case 6:
                return expandState.ccOpusListExpanded;
            case 7:
                return expandState.ccFavListExpanded;
            case 8:
                return expandState.ccFollowListExpanded;
            case 10:
                return expandState.createRadioListExpanded;
            case 60:
                return expandState.kuqunFollowListExpanded;
            case 20:
                return expandState.programListExpanded;
            default:
                return false;
        }
    }

    /**
     * Null or empty data returns the defaults. Each key is read with optBoolean and the same
     * default as its field, so a partial JSON such as {"asset_list_expand":true} leaves all the
     * other flags true. If the string is not valid JSON, the constructor throws, the trace is
     * printed, and the untouched defaults are returned.
     */
    private static ExpandState parseExpandState(String data) {
        MineListUtils.ExpandState state = new MineListUtils.ExpandState();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);
                state.minePlayListExpanded = obj.optBoolean("mine_play_list_expand", true);
                state.favPlayListExpanded = obj.optBoolean("fav_play_list_expand", true);
                state.programListExpanded = obj.optBoolean("program_list_expand", true);
                state.assetListExpanded = obj.optBoolean("asset_list_expand", false);
                state.miniAppListExpanded = obj.optBoolean("mini_app_list_expand", true);
                state.ccOpusListExpanded = obj.optBoolean("cc_opus_list_expand", true);
                state.ccFavListExpanded = obj.optBoolean("cc_fav_list_expand", true);
                state.ccFollowListExpanded = obj.optBoolean("cc_follow_list_expand", true);
                state.createRadioListExpanded = obj.optBoolean("create_radio_list_expand", true);
                state.kuqunFollowListExpanded = obj.optBoolean("kuqun_follow_list_expand", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * Writes all ten flags under the same keys parseExpandState reads, so a save followed by a
     * load round-trips. The catch exists because put declares JSONException; if put throws, the
     * object built so far is still returned.
     */
    private static String serializeExpandState(ExpandState state) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mine_play_list_expand", state.minePlayListExpanded);
            obj.put("fav_play_list_expand", state.favPlayListExpanded);
            obj.put("program_list_expand", state.programListExpanded);
            obj.put("asset_list_expand", state.assetListExpanded);
            obj.put("mini_app_list_expand", state.miniAppListExpanded);
            obj.put("cc_opus_list_expand", state.ccOpusListExpanded);
            obj.put("cc_fav_list_expand", state.ccFavListExpanded);
            obj.put("cc_follow_list_expand", state.ccFollowListExpanded);
            obj.put("create_radio_list_expand", state.createRadioListExpanded);
            obj.put("kuqun_follow_list_expand", state.kuqunFollowListExpanded);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
