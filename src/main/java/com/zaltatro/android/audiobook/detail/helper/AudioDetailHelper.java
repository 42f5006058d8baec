package com.zaltatro.android.audiobook.detail.helper;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalProgramAudio;

import java.util.List;

/** What the local program page changes on its downloaded episodes. */
public final class AudioDetailHelper {

    private AudioDetailHelper() {
    }

    /**
     * The episode named audioName was played to position (ms): keeps it on the episode and gives
     * its row, -1 when the list holds no such episode.
     */
    public static int moveAudios(List<LocalProgramAudio> audios, String audioName, long position) {
        for (int i = 0; audios != null && i < audios.size(); i++) {
            LocalProgramAudio audio = audios.get(i);
            if (audio != null && TextUtils.equals(audio.getDisplayName(), audioName)) {
                audio.setPlayedPosition(position);
                return i;
            }
        }
        return -1;
    }

    /** Gives each episode its row as its sort index, so that the list keeps this order. */
    public static void syncAudios(List<LocalProgramAudio> audios) {
        for (int i = 0; audios != null && i < audios.size(); i++) {
            if (audios.get(i) != null) {
                audios.get(i).setSortIndex(i);
            }
        }
    }
}
