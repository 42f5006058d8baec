package com.zaltatro.android.app.player.rightpage.adapter;

/**
 * The right page's card adapter as its cards know it: each card is built with the adapter that
 * holds it (the radio cards, which hold the song info instead, with none).
 */
public interface RecommendListener {
}
