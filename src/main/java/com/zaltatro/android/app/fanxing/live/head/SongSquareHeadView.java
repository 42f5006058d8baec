package com.zaltatro.android.app.fanxing.live.head;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/** The song-square entry of the list of a channel; the first tap is kept per channel in preferences. */
public class SongSquareHeadView implements SongSquareHead {
    private static final String PREFS = "fx_song_square";

    private final String channelKey;

    public SongSquareHeadView(String channelKey) {
        this.channelKey = channelKey == null ? "" : channelKey;
    }

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void onFirstClick() {
        prefs().edit().putBoolean("first_click_" + channelKey, true).apply();
    }

    @Override
    public boolean isFirstClicked() {
        return prefs().getBoolean("first_click_" + channelKey, false);
    }
}
