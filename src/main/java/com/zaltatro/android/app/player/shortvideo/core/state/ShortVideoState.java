package com.zaltatro.android.app.player.shortvideo.core.state;

/** The short-video state the player page keeps a field of; the page reads nothing from it. */
public class ShortVideoState {
}
