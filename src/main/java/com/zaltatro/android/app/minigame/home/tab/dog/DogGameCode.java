package com.zaltatro.android.app.minigame.home.tab.dog;

/**
 * Posted on the event bus when the web page switches the dog game on or off: code 1 switched it
 * on, 2 off. The user centre shows the game's widget as on or off by it.
 */
public class DogGameCode {
    public final int code;

    public DogGameCode(int code) {
        this.code = code;
    }
}
