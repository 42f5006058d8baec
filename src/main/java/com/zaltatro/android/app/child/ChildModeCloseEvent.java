package com.zaltatro.android.app.child;

/** A web page asked to leave the children's mode. */
public class ChildModeCloseEvent {
}
