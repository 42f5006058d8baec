package com.zaltatro.fanxing.shortvideo.player.mvp.core;

/**
 * An event of the short-video player page: its code, two int arguments and an optional object,
 * as PagePresenter dispatches it to its listeners.
 */
public class PlayerEvent {
    public int code;
    public int arg1;
    public int arg2;
    public Object data;
}
