package com.zaltatro.android.app.minigame.home.c;

import com.zaltatro.android.app.minigame.home.model.HomeItem;

/** A home list row of game cards; PrimaryTarget and SecondaryTarget tell the card levels apart. */
public class DataTarget<T> extends HomeItem<T> {

    public DataTarget(T target) {
        super(target);
    }
}
