package com.zaltatro.ktv.level;

import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;

/**
 * The karaoke module's opus player, as the app's opus lists and comment panels use it: the opus
 * playing and its status (5 while playing), dropping a deleted opus, and reporting where a
 * recommended opus was opened from, and playing an opus in place. Implemented by the module (not part of this build; see
 * KtvModuleManager).
 */
public interface GlobalPlayDelegate {
    KtvGenericOpus getCurrentOpus();

    int getPlayStatus();

    void deleteOpus(long opusId);

    void reportRecommendType(long opusId, int type, String specialId, String specialChildId, String specialCmtId);

    /** Plays opus (a singing of the song songId) in place; fromList: started from a list of opuses. */
    void playOpus(KtvGenericOpus opus, int songId, boolean fromList);

    /** Stops the opus playing; release: the player lets go of it; notify: the mini bar is told. */
    void stop(boolean release, boolean notify);
}
