package com.zaltatro.android.soclip;

/**
 * One skin of the player's dynamic cover effect, from the skin list the server hands out: its
 * id, name, its icon's address, and whether it is for paying members only (pay 1) or free (pay 0).
 */
public class SoclipSkinData {
    public int id;
    public String name;
    public String icon;
    public int pay;
}
