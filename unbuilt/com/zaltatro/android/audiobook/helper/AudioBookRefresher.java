package com.zaltatro.android.audiobook.helper;

import com.zaltatro.android.audiobook.api.AudioBookApi;

public class AudioBookRefresher {

    /**
     * Delegates to the shared AudioBookApi instance's refresh.
     */
    public static void refresh() {
        AudioBookApi.getInstance().refresh();
    }

}
