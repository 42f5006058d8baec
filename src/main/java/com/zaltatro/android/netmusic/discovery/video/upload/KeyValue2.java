package com.zaltatro.android.netmusic.discovery.video.upload;

/**
 * A tag of an uploaded video: its key (the server's tag id, "_local_" for one the user typed, "-1"
 * for the input field) and its name, and whether the user has picked it.
 */
public class KeyValue2 {

    private final String key;
    private final String value;
    private boolean flag;

    public KeyValue2(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /** Whether the tag is picked for the video. */
    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
