package com.zaltatro.android.app.child;

/** The bottom tab has slid away: a page opened over the main page. */
public class ChildPageEvent {
}
