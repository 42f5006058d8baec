// Stand-in for the music server's song-detail lookup that completes the songs another device plays
// (their hashes of each quality). That server can't be had: nothing is filled, and the answer is
// false, so the songs keep what the other end sent.
package com.zaltatro.android.app.crossplatform;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

final class ApiAudioHelper {
    private ApiAudioHelper() {
    }

    /** Whether the song's details were filled in from the server. */
    static boolean fillAudioInfo(KGMusicWrapper wrapper) {
        return false;
    }

    static boolean fillAudioInfo(KGMusicWrapper[] wrappers) {
        return false;
    }
}
