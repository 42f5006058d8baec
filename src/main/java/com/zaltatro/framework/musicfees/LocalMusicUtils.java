package com.zaltatro.framework.musicfees;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** Where a queued song plays from. */
public class LocalMusicUtils {

    /**
     * The song plays from a file on the device: a local file, a cached copy of its quality, or a
     * song of the local list (with checkFile only when its file is still there).
     */
    public static boolean isLocalOrCached(KGMusicWrapper wrapper, boolean checkFile) {
        if (wrapper == null) {
            return false;
        }
        if (wrapper.isLocalFile() || wrapper.isQualityCached()) {
            return true;
        }
        return LocalMusicChecker.existInLocal(wrapper.getSongId(), wrapper.getMixId(), wrapper.getHash(), checkFile, true);
    }
}
