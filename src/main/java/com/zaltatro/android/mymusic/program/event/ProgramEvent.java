/*
 * Carries a change to the local program list: whether programs were added or removed, whether the
 * operation worked, an optional type tag, and the programs involved. Callers can test the event
 * for a given program id.
 */
package com.zaltatro.android.mymusic.program.event;

import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 节目单事件
 */
public class ProgramEvent {
    public List<LocalProgram> programs;
    public boolean isAdd;
    public boolean isSuccess = false;
    public int type = 0;

    public ProgramEvent(boolean isAdd, List<LocalProgram> programs) {
        this.isAdd = isAdd;
        // This form always marks the event as successful. Use the three-argument constructor to
        // report a failure.
        this.isSuccess = true;
        this.programs = programs;
    }

    public ProgramEvent(boolean isAdd, boolean success, List<LocalProgram> programs) {
        this.isAdd = isAdd;
        this.isSuccess = success;
        this.programs = programs;
    }

    /**
     * 标记类型
     */
    public ProgramEvent setType(int type) {
        // Returns this, so the type can be chained onto construction, as in new
        // ProgramEvent(...).setType(3).
        this.type = type;
        return this;
    }

    public boolean containsProgramId(int programId) {
        // A null or empty program list never contains any id.
        if (!CollectionUtils.isNotEmpty(programs)) {
            return false;
        }
        for (LocalProgram program: programs) {
            // Matches on getId() only, and stops at the first hit.
            if (programId == program.getId()) {
                return true;
            }
        }
        return false;
    }
}
