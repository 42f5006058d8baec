package com.zaltatro.android.audiobook.asset.bookrack;

import com.zaltatro.android.mymusic.program.entity.LocalProgram;

/**
 * A program on the listener's book rack, as a cell of the rack's grid (view type 0).
 */
public class LocalProgramItem implements BookItem {
    private final LocalProgram program;

    public LocalProgramItem(LocalProgram program) {
        this.program = program;
    }

    public LocalProgram getProgram() {
        return program;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
