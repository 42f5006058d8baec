package com.zaltatro.android.app.player.shortvideo.entity;

/** The short-video banner ad that the player page's banners share while it is cached. */
public class ShortVideoAdCache {
}
