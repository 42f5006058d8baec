package com.zaltatro.android.netmusic.discovery.video.upload;

/**
 * A tag of an uploaded video: its key (the server's tag id, "_local_" for one the user typed, "-1"
 * for the input field) and its name.
 */
public class KeyValue2 {

    private final String key;
    private final String value;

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
}
