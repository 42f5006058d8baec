package com.zaltatro.ktv.level;

import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;

/**
 * Stand-in for the karaoke plug-in's opus player in the support process. The plug-in is not part
 * of this build (see KtvModuleManager), so no opus is ever playing: getCurrentOpus answers null.
 */
public final class KtvOpusManager {
    private static final KtvOpusManager INSTANCE = new KtvOpusManager();

    private KtvOpusManager() {
    }

    public static KtvOpusManager getInstance() {
        return INSTANCE;
    }

    /** The opus playing, or null: none plays without the plug-in. */
    public KtvGenericOpus getCurrentOpus() {
        return null;
    }
}
