package com.zaltatro.ktv.android.playopus.model;

/**
 * The playing opus started or stopped buffering, so lists redraw their play marks.
 */
public class OpusBufferEvent {
}
