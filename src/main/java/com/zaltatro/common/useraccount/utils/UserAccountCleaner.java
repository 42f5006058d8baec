package com.zaltatro.common.useraccount.utils;

import android.graphics.drawable.Drawable;

import com.zaltatro.common.preferences.provider.PreferenceBundle;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.entity.SvipExtInfo;
import com.zaltatro.common.useraccount.entity.UserData;

import org.json.JSONObject;

/**
 * The signed-in user's super-VIP details kept on the device, the switch of the super-VIP growth
 * level, the VIP badges drawn from a level, and the filling of any user entity's super-VIP
 * fields from a server answer. Logging out clears what is kept.
 */
public class UserAccountCleaner {

    private static final String KEY_SVIP_TYPE = "user_svip_type";
    private static final String KEY_SVIP_LEVEL = "user_svip_level";
    private static final String KEY_SVIP_SCORE = "user_svip_score";
    /** Whether the super-VIP growth level (icons, list levels) is shown; on unless turned off. */
    private static final String KEY_GROWTH_OPEN = "svip_growth_open";

    /** Levels run from 1 to 7; 0 or below means no level, which draws the grey badge. */
    public static boolean isValidVipLevel(int level) {
        return level > 0;
    }

    public static boolean isGrowthIconOpen() {
        return PreferenceManager2.getInstance().getBoolean(KEY_GROWTH_OPEN, true);
    }

    /** Whether levels of followed users are to be shown, and so fetched when missing. */
    public static boolean isLevelEnabled() {
        return isGrowthIconOpen();
    }

    /** Whether cached friends without a level have to be fetched again for their levels. */
    public static boolean isNeedRefresh() {
        return isGrowthIconOpen();
    }

    /** The signed-in user's super-VIP details as last kept. */
    public static SvipExtInfo getSvipExtInfo() {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        SvipExtInfo info = new SvipExtInfo();
        info.setSvipType(prefs.getInt(KEY_SVIP_TYPE, 0));
        info.setSvipLevel(prefs.getInt(KEY_SVIP_LEVEL, 0));
        info.setSvipScore(prefs.getInt(KEY_SVIP_SCORE, 0));
        return info;
    }

    /** Keeps the signed-in user's super-VIP details. */
    public static void saveSvipExtInfo(SvipExtInfo info) {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        prefs.putInt(KEY_SVIP_TYPE, info.getSvipType());
        prefs.putInt(KEY_SVIP_LEVEL, info.getSvipLevel());
        prefs.putInt(KEY_SVIP_SCORE, info.getSvipScore());
    }

    /** Puts the user's super-VIP details among the fields of a user that UserDataStore saves at once. */
    public static void appendExtraFields(PreferenceBundle bundle, UserData data) {
        bundle.put(KEY_SVIP_TYPE, data.getSvipType());
        bundle.put(KEY_SVIP_LEVEL, data.getSvipLevel());
        bundle.put(KEY_SVIP_SCORE, data.getSvipScore());
    }

    /** Drops the kept super-VIP details on logout. */
    public static void clean() {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        prefs.remove(KEY_SVIP_TYPE);
        prefs.remove(KEY_SVIP_LEVEL);
        prefs.remove(KEY_SVIP_SCORE);
    }

    private static int levelOf(SvipExtInfo info) {
        return info == null ? 0 : info.getSvipLevel();
    }

    public static Drawable getYearVipIcon(SvipExtInfo info) {
        return SignVipIcons.getYearVipIcon(levelOf(info));
    }

    public static Drawable getVipIcon(SvipExtInfo info) {
        return SignVipIcons.getVipIcon(levelOf(info));
    }

    public static Drawable getNoneVipIcon(SvipExtInfo info) {
        return SignVipIcons.getVipNoneIcon(levelOf(info));
    }

    public static Drawable getSvipBadgeDrawable(SvipExtInfo info) {
        return getYearVipIcon(info);
    }

    public static Drawable getVipBadgeDrawable(SvipExtInfo info) {
        return getVipIcon(info);
    }

    public static Drawable getDefaultBadgeDrawable(SvipExtInfo info) {
        return getNoneVipIcon(info);
    }

    /** Reads svip_type, svip_level and svip_score of a user's JSON into the entity. */
    public static void parseSvipExtInfo(SvipExtInfo info, JSONObject json) {
        if (info == null || json == null) {
            return;
        }
        info.setSvipType(json.optInt("svip_type"));
        info.setSvipLevel(json.optInt("svip_level"));
        info.setSvipScore(json.optInt("svip_score"));
    }

    public static void fillExtraFields(SvipExtInfo info, JSONObject json) {
        parseSvipExtInfo(info, json);
    }

    public static void fillExtraInfo(SvipExtInfo info, JSONObject json) {
        parseSvipExtInfo(info, json);
    }

    public static void applyExtraFields(SvipExtInfo info, JSONObject json) {
        parseSvipExtInfo(info, json);
    }

    public static void applyExtras(SvipExtInfo info, JSONObject json) {
        parseSvipExtInfo(info, json);
    }

    public static void fillVipInfo(SvipExtInfo info, JSONObject json) {
        parseSvipExtInfo(info, json);
    }
}
