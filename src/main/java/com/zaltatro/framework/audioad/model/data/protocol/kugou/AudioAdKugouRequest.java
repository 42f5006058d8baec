package com.zaltatro.framework.audioad.model.data.protocol.kugou;

import com.zaltatro.framework.audioad.entity.AudioKGMusicWrapper;

/**
 * Stand-in for the request to the audio-ad server, which is not rebuilt: it answers that there is
 * no ad for the song, so the provider builds none and the song plays without one.
 */
public class AudioAdKugouRequest {
    private final AudioKGMusicWrapper musicWrapper;

    public AudioAdKugouRequest(AudioKGMusicWrapper musicWrapper) {
        this.musicWrapper = musicWrapper;
    }

    /** The server's answer; null, no ad. */
    public AudioAdKugouDataInfo execute() {
        return null;
    }
}
