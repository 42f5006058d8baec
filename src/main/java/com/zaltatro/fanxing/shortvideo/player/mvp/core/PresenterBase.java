package com.zaltatro.fanxing.shortvideo.player.mvp.core;

/** Base of the short-video player page's presenters, by which the page keys them. */
public abstract class PresenterBase {
}
