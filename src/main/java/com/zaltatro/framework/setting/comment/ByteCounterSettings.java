package com.zaltatro.framework.setting.comment;

import android.text.format.Formatter;

import com.zaltatro.common.preferences.BasePreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's data usage per network type ("wifi", "3G", "2G", "unknown"), counted since a begin
 * time, kept in the preference file "ByteCounterSettings". {@link #clear()} starts a new count.
 */
public class ByteCounterSettings extends BasePreference {
    private static final String KEY_BEGIN_TIME = "begin_time";
    private static final String KEY_LAST_SAMPLE = "last_sample";
    private static final String KEY_TRAFFIC = "traffic_";

    private static volatile ByteCounterSettings sInstance;

    private ByteCounterSettings(String filename) {
        super(filename);
    }

    public static ByteCounterSettings getInstance() {
        if (sInstance == null) {
            synchronized (ByteCounterSettings.class) {
                if (sInstance == null) {
                    sInstance = new ByteCounterSettings("ByteCounterSettings");
                }
            }
        }
        return sInstance;
    }

    /** Adds bytes to the network type's total; the first count sets the begin time. */
    public synchronized void addTraffic(String netType, long bytes) {
        if (readLong(KEY_BEGIN_TIME, 0L) == 0L) {
            writeLong(KEY_BEGIN_TIME, System.currentTimeMillis());
        }
        if (bytes > 0) {
            writeLong(KEY_TRAFFIC + netType, readLong(KEY_TRAFFIC + netType, 0L) + bytes);
        }
    }

    /** The app's whole byte count when it was last sampled, -1 before the first sample. */
    public long getLastSample() {
        return readLong(KEY_LAST_SAMPLE, -1L);
    }

    public void setLastSample(long totalBytes) {
        writeLong(KEY_LAST_SAMPLE, totalBytes);
    }

    /** The network type's total as a readable size, e.g. "1.2 MB". */
    public String getTrafficText(String netType) {
        return Formatter.formatFileSize(context, readLong(KEY_TRAFFIC + netType, 0L));
    }

    /** When the count began, as "yyyy-MM-dd HH:mm"; now when nothing was counted yet. */
    public String getBeginTime() {
        long begin = readLong(KEY_BEGIN_TIME, 0L);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(begin == 0L ? System.currentTimeMillis() : begin));
    }

    /** Drops the totals and begins a new count now; the last sample stays, so bytes used before don't come back. */
    public synchronized void clear() {
        for (String type : new String[]{"wifi", "3G", "2G", "unknown"}) {
            removeKey(KEY_TRAFFIC + type);
        }
        writeLong(KEY_BEGIN_TIME, System.currentTimeMillis());
    }
}
