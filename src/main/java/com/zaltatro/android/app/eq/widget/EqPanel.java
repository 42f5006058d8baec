package com.zaltatro.android.app.eq.widget;

/** The sound-effect panel the player page keeps a field of; the page opens the effects through other views. */
public class EqPanel {
}
