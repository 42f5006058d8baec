package com.zaltatro.fanxing.allinone.watch.gift.core.view.mp4;

/**
 * Config of one MP4 gift animation: the local file the MP4 player plays. Gift downloads fill it
 * from the saved "mp4Path", and the animation preprocessor parses it from a resource folder.
 */
public class MP4ConfigModel {
    public String path;
}
