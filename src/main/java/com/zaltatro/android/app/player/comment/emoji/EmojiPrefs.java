package com.zaltatro.android.app.player.comment.emoji;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/** What the comment input keeps of its emoji bar: whether the bar shows (it does until the user puts it away). */
public class EmojiPrefs {

    private static final String NAME = "comment_emoji";
    private static final String KEY_BAR_SHOWN = "emoji_bar_shown";
    private static EmojiPrefs instance;

    private final SharedPreferences prefs;

    private EmojiPrefs(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized EmojiPrefs getInstance() {
        if (instance == null) {
            instance = new EmojiPrefs(KGCommonApplication.getContext());
        }
        return instance;
    }

    public boolean isEmojiBarShown() {
        return prefs.getBoolean(KEY_BAR_SHOWN, true);
    }

    public void setEmojiBarShown(boolean shown) {
        prefs.edit().putBoolean(KEY_BAR_SHOWN, shown).apply();
    }
}
