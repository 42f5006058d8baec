package com.zaltatro.fanxing.category.entity;

import java.io.Serializable;

/**
 * One game of the live home list's game row (ui type "subGameList"): its id (0 for all the game
 * streamers), name and icon.
 */
public class SubGameEntity implements Serializable {
    public int subId;
    public String subName;
    public String icon;
    /** Category id of the game's own list, and that list's refresh mode. */
    public int cid;
    public int refreshMode;
}
