/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.apk.state;

/** The states of an app download, as bits of a status int. */
public class ItemInfo {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_DOWNLOADING = 1 << 2;
    public static final int STATUS_DOWNLOADED = 1 << 3;
    public static final int STATUS_FAILED = 1 << 4;

    /** Queued or downloading now. */
    public static boolean isActive(int status) {
        return (status & (STATUS_PENDING | STATUS_DOWNLOADING)) != 0;
    }

    public static boolean isDownloaded(int status) {
        return (status & STATUS_DOWNLOADED) != 0;
    }
}
