package com.zaltatro.android.app.minigame.home.model;

/** A blank spacer row closing the game home list. */
public class BlankItem extends HomeItem<String> {

    public BlankItem(String text) {
        super(text);
    }
}
