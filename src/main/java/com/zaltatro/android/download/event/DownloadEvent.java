package com.zaltatro.android.download.event;

import com.zaltatro.android.common.entity.DownloadTask;

import java.util.Map;

/**
 * The download store changed: the pages that show downloads reload. A fee check's result may go
 * with it as its payload, the checked tasks by file id; a plain change carries none.
 */
public class DownloadEvent {

    private final Map<Long, DownloadTask> payload;

    public DownloadEvent() {
        this(null);
    }

    public DownloadEvent(Map<Long, DownloadTask> payload) {
        this.payload = payload;
    }

    /** The checked tasks by file id; null for a plain change. */
    public Map<Long, DownloadTask> getPayload() {
        return payload;
    }
}
