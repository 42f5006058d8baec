package com.zaltatro.ktv.android.playopus.model;

/**
 * An opus was liked or unliked, so lists redraw its like mark.
 */
public class OpusLikeEvent {
}
