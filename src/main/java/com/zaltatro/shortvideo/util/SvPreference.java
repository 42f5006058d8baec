package com.zaltatro.shortvideo.util;

import com.zaltatro.common.preferences.BasePreference;

/** The short-video part's kept values: a(key, default) reads a text, b(key, value) writes one. */
public class SvPreference extends BasePreference {
    private static final String KEY_PRE_UPLOAD_TIME = "KEY_SV_PRE_UPLOAD_TIME";
    private static volatile SvPreference instance;

    private SvPreference() {
        super("SvPreference");
    }

    public static SvPreference getInstance() {
        if (instance == null) {
            synchronized (SvPreference.class) {
                if (instance == null) {
                    instance = new SvPreference();
                }
            }
        }
        return instance;
    }

    public String a(String key, String defaultValue) {
        return readString(key, defaultValue);
    }

    public boolean b(String key, String value) {
        return writeString(key, value);
    }

    /** The listening data was sent for the recommendations now. */
    public void saveSvPreUploadTime() {
        writeLong(KEY_PRE_UPLOAD_TIME, System.currentTimeMillis());
    }

    /** When the listening data was last sent (milliseconds), or 0. */
    public long getSvPreUploadTime() {
        return readLong(KEY_PRE_UPLOAD_TIME, 0L);
    }
}
