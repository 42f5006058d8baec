package com.zaltatro.android.app.minigame.gift.model;

/**
 * A gift's frame animation as the bitmap renderer plays it: the folder of its numbered frames,
 * how many frames there are and how long each frame stays, in seconds.
 */
public class GiftAnimConfig {

    public String dirPath;
    public int frameCount;
    public float delaySeconds;
}
