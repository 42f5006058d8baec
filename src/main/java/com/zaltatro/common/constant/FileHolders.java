package com.zaltatro.common.constant;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.mv.MvHolderFactory;

/** The file holders the pages hold their files under. */
public final class FileHolders {

    /** The MV player's hold on the MV file it plays. */
    public static final FileHolder MV_PLAYBACK = MvHolderFactory.createMvPlayHolder(false);

    private FileHolders() {
    }
}
