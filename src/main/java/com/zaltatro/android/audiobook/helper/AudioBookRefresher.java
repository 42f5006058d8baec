package com.zaltatro.android.audiobook.helper;

import com.zaltatro.android.audiobook.api.AudioPlaybackManager;

public class AudioBookRefresher {

    /**
     * Delegates to the shared AudioPlaybackManager instance's refresh.
     */
    public static void refresh() {
        AudioPlaybackManager.getInstance().refresh();
    }

}
