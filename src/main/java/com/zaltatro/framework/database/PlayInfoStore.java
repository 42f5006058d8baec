package com.zaltatro.framework.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.model.PlayInfo;

/**
 * Keeps the lyric font picked on the lyric share page across visits (in the app's preferences), so
 * that the page opens in it again.
 */
public class PlayInfoStore {
    private static final String PREFS = "lyric_share_font";

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The font picked last, or null when none was picked yet. */
    public static PlayInfo getPlayInfo() {
        SharedPreferences prefs = prefs();
        if (!prefs.contains("font_id")) {
            return null;
        }
        return new PlayInfo(prefs.getInt("font_id", -1), prefs.getString("font_label", null),
                prefs.getInt("font_size", 0), prefs.getInt("font_style", 0));
    }

    public static void savePlayInfo(PlayInfo info) {
        if (info == null) {
            prefs().edit().clear().apply();
            return;
        }
        prefs().edit().putInt("font_id", info.getFontId()).putString("font_label", info.getFontLabel())
                .putInt("font_size", info.getFontSize()).putInt("font_style", info.getFontStyle()).apply();
    }
}
