/*
 * Holds one badge for the guest header: a type code, a drawable resource id and optional text, set
 * only through the constructors and read through getters.
 */
package com.zaltatro.android.userCenter.guesthead;

public class GuestBadgeItem {
    //type
    //1 system badge
    //5 from
    //6 attention
    //7 level text
    private int type;
    /**
     * GuestBadgeBuilder passes -1 here for the level badge, which carries text instead of an
     * image.
     */
    private int resId;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private String text;

    public GuestBadgeItem(int type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    public GuestBadgeItem(int type, int resId, String text) {
        this.type = type;
        this.resId = resId;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    public String getText(){
        return text;
    }
}
