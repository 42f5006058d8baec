package com.zaltatro.framework.musicfees.callback;

/** A pay page that keeps why it was closed, for its statistics (e.g. "from-h5-cmd->165"). */
public interface MusicFeesCallback {

    void recordCloseSource(String source);
}
