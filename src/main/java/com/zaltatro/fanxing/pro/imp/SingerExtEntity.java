package com.zaltatro.fanxing.pro.imp;

import java.io.Serializable;

/**
 * A room owner's singer profile as the room lists carry it (JSON "singerExt"): whether the owner
 * is a certified singer (isSinger 1) and the singer level its badge shows.
 */
public class SingerExtEntity implements Serializable {
    private int isSinger;
    private int level;

    public boolean isSinger() {
        return isSinger == 1;
    }

    public int getLevel() {
        return level;
    }
}
