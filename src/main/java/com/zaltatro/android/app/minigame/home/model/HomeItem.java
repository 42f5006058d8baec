package com.zaltatro.android.app.minigame.home.model;

/** A row of the game home list; it carries the data that its row shows. */
public class HomeItem<T> {

    protected T data;

    public HomeItem() {
    }

    public HomeItem(T data) {
        this.data = data;
    }
}
