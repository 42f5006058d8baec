package com.zaltatro.ktv.android.playopus.model;

/**
 * The playing opus changed, so pages redraw what they show of it.
 */
public class OpusChangedEvent {
}
