package com.zaltatro.framework.common.utils;

/** What a download that needs a VIP offers instead. */
public class DownloadUtils {

    /** The user chose to download the other songs of the request, those that need no VIP. */
    public interface Callback {
        void onDownloadOther();
    }
}
