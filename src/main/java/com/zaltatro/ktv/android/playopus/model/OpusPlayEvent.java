package com.zaltatro.ktv.android.playopus.model;

/**
 * An opus started or stopped playing, so lists redraw their play marks.
 */
public class OpusPlayEvent {
}
