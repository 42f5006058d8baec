package com.zaltatro.android.app.minigame.home.b;

import com.zaltatro.android.app.minigame.home.model.HomeItem;

/** Base of the game home's category helpers. */
public class BaseItem<T> extends HomeItem<T> {
}
