package com.zaltatro.framework.musicfees.feesmgr.model;

import com.zaltatro.android.common.entity.KGMusic;

/** One song of a fee check with the right code (privilege) that the check found for it. */
public class FeeCheckInfo {
    private final KGMusic music;
    private final int privilege;

    public FeeCheckInfo(KGMusic music, int privilege) {
        this.music = music;
        this.privilege = privilege;
    }

    public KGMusic getMusic() {
        return music;
    }

    public int getPrivilege() {
        return privilege;
    }
}
