package com.zaltatro.android.netmusic.discovery.advertise.widget;

/**
 * Told how much of an ad view shows on screen, each time that changes while the list scrolls or
 * lays out: the visible part of its area, from 0 (hidden) to 1 (all of it).
 */
public interface GlobalVisibilityObserver {

    void onVisibilityChanged(float visibilityPercent);
}
