package com.zaltatro.android.app.flexowebview.uploadaudio.event;

import com.zaltatro.android.app.flexowebview.uploadaudio.LocalAudio;

/**
 * The user picked an audio file for the web page whose container id is targetId; source is the
 * page's select command (JSON) that asked for it.
 */
public class AudioSelectedEvent {
    private final LocalAudio audio;
    private final String targetId;
    private final String source;

    public AudioSelectedEvent(LocalAudio audio, String targetId, String source) {
        this.audio = audio;
        this.targetId = targetId;
        this.source = source;
    }

    public LocalAudio getAudio() {
        return audio;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSource() {
        return source;
    }
}
