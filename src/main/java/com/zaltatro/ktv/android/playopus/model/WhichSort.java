package com.zaltatro.ktv.android.playopus.model;

/** The order of the work lists changed, so lists redraw; carries no data. */
public class WhichSort {
}
