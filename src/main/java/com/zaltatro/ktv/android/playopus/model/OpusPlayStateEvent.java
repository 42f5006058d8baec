package com.zaltatro.ktv.android.playopus.model;

/**
 * The play state of the opus player changed, so lists redraw their play marks.
 */
public class OpusPlayStateEvent {
}
