package com.zaltatro.android.app.child;

/** A web page changed the children's mode settings. */
public class ChildModeEvent {
}
