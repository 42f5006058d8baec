/*
 * Keeps one process-wide set of record keys, created lazily, and adds a key only when DisplayUtils
 * reports a network type other than "wifi". The set is wrapped with Collections.synchronizedSet,
 * so concurrent adds are serialized, and a repeated key leaves it unchanged; its size is read only
 * for the debug log.
 */
package com.zaltatro.android.splash.cache;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DownloadRecordManager {
    private static final String TAG = DownloadRecordManager.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to threads that skip the lock.
     */
    private static volatile DownloadRecordManager instance;
    private Set records;
    private final int maxRecords = 4;

    private DownloadRecordManager() {
        records = Collections.synchronizedSet(new HashSet<String>());
    }

    public static DownloadRecordManager getInstance() {
        if (instance == null) {
            synchronized (DownloadRecordManager.class) {
                if (instance == null) {
                    instance = new DownloadRecordManager();
                }
            }
        }

        return instance;
    }

    public boolean isEnabled() {
        return true;
    }

    public void addDownloadRecord(String recordKey) {
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, isWifi() + "addDownloadRecord : " + recordKey);
        }
        // 仅记录非 wifi 网络下的下载
        if (isWifi()) {
            return;
        }

        records.add(recordKey);
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, isWifi() + "addDownloadRecord.size : " + getRecordCount());
        }
    }
    private int getRecordCount() {
        return records.size();
    }
    private boolean isWifi() {
        return "wifi".equals(DisplayUtils.getNetworkType(KGApplication.getContext()));
    }
}
