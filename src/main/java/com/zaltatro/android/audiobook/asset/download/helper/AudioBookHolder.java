package com.zaltatro.android.audiobook.asset.download.helper;

import com.zaltatro.android.common.entity.LocalProgramAudio;

import java.util.ArrayList;
import java.util.List;

/** Holds the downloaded episodes that the local program page shows last. */
public final class AudioBookHolder {

    private static List<LocalProgramAudio> audios = new ArrayList<>();

    private AudioBookHolder() {
    }

    public static synchronized void bindAudios(List<LocalProgramAudio> list) {
        audios = list == null ? new ArrayList<LocalProgramAudio>() : new ArrayList<>(list);
    }

    public static synchronized List<LocalProgramAudio> getAudios() {
        return new ArrayList<>(audios);
    }
}
