package com.zaltatro.ktv.android.playopus.model;

/** The work player was asked to play a work, so lists redraw their play marks; carries no data. */
public class PlayOpusEvent {
}
