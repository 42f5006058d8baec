package com.zaltatro.framework.musicfees.feesmgr;

import com.zaltatro.framework.musicfees.feesmgr.data.FeeData;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Keeps the fee state of the songs that have been played or answered for, by hash, so that lists
 * and the player can read it without asking the fee server again. FeesManager2 keeps them; the
 * player is handed one by the playback service.
 */
public abstract class FeesManager {
    private static volatile FeesManager instance;

    public static FeesManager getInstance() {
        if (instance == null) {
            synchronized (FeesManager.class) {
                if (instance == null) {
                    instance = new FeesManager2();
                }
            }
        }
        return instance;
    }

    /** Records the wrapper's fee fields, replacing earlier ones of the same song. */
    public abstract void insertData(KGMusicWrapper wrapper);

    /** The fee data kept for the hash, or null. */
    public abstract FeeData getData(String hash);
}
