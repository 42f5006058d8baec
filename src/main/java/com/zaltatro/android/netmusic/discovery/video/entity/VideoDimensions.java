/*
 * Holds a video's width, height and duration as public mutable ints set by the constructor.
 */
package com.zaltatro.android.netmusic.discovery.video.entity;

public class VideoDimensions {
    public int width;
    public int height;
    public int duration;

    public VideoDimensions(int width, int height, int duration) {
        this.width = width;
        this.height = height;
        this.duration = duration;
    }
}
