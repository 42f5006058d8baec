package com.zaltatro.android.app.minigame.home.c;

import com.zaltatro.android.app.minigame.home.model.HomeItem;

/** A home list row built around one target value (a section title). */
public class BaseTarget<T> extends HomeItem<T> {

    public BaseTarget(T target) {
        super(target);
    }
}
