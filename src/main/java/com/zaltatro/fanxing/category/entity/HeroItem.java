package com.zaltatro.fanxing.category.entity;

import java.io.Serializable;

/**
 * One hero of a game's hero list on the live home page: its id, name and icon, and how many
 * streamers play it now.
 */
public class HeroItem implements Serializable {
    public int heroId;
    public String heroName;
    public String icon;
    /** Streamers live with this hero. */
    public int starnNumber;
}
