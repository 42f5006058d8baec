package com.zaltatro.android.mymusic.program.data;

import com.zaltatro.android.mymusic.program.entity.ProgramEntity;
import com.zaltatro.android.mymusic.program.protocol.ProgramCountFetcher;

/** Loads a program's follow count for the detail page; blocks on the network. */
public class ProgramLoader {

    public ProgramEntity loadProgram(int albumId) {
        return new ProgramCountFetcher().fetch(albumId);
    }
}
