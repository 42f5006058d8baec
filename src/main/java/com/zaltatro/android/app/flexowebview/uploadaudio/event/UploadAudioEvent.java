package com.zaltatro.android.app.flexowebview.uploadaudio.event;

/** Asks the web page whose container id is targetId to upload the audio described by json. */
public class UploadAudioEvent {
    private final String targetId;
    private final String json;

    public UploadAudioEvent(String targetId, String json) {
        this.targetId = targetId;
        this.json = json;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getJson() {
        return json;
    }
}
