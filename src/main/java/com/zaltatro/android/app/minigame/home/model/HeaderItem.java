package com.zaltatro.android.app.minigame.home.model;

/** The header row at the top of the game home list. */
public class HeaderItem extends HomeItem<Integer> {

    public HeaderItem(int type) {
        super(type);
    }
}
