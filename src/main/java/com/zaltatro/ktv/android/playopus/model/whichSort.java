package com.zaltatro.ktv.android.playopus.model;

/**
 * Posted when the order or the play position of the opus queue changed, so the pages that show
 * the opus redraw it.
 */
public class whichSort {
}
