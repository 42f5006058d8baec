package com.zaltatro.android.mymusic.program.event;

import com.zaltatro.android.mymusic.program.entity.ProgramDetailResult;

import java.util.List;

/**
 * Posted when a sync of the user's followed programs ends. The result code tells how it ended:
 * 1 summary failed, 2 detail fetch failed, 3 persist failed, 4 cache failed, 9 success (with the
 * fetched programs).
 */
public class ProgramSyncEvent {

    private final boolean success;
    private final int resultCode;
    private ProgramDetailResult result;

    public ProgramSyncEvent(boolean success) {
        this(success, 0);
    }

    public ProgramSyncEvent(boolean success, int resultCode) {
        this.success = success;
        this.resultCode = resultCode;
    }

    public void setResult(ProgramDetailResult result) {
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getType() {
        return resultCode;
    }

    public int getAction() {
        return resultCode;
    }

    /** A successful sync changed the stored programs, so the lists reload. */
    public boolean isNeedRefresh() {
        return success;
    }

    /** The programs that the sync fetched, or null when it fetched none. */
    public List getPrograms() {
        return result == null ? null : result.getDataList();
    }
}
