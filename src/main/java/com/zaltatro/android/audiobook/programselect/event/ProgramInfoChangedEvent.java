package com.zaltatro.android.audiobook.programselect.event;

import com.zaltatro.android.audiobook.programselect.buy.ProgramRefreshEvent;

/**
 * Posted when a program's fee, album or auto-buy state has loaded; the program screens, which
 * listen for ProgramRefreshEvent, read the delegate again.
 */
public class ProgramInfoChangedEvent extends ProgramRefreshEvent {
    private final int programId;

    public ProgramInfoChangedEvent(int programId) {
        this.programId = programId;
    }

    public int getProgramId() {
        return programId;
    }
}
