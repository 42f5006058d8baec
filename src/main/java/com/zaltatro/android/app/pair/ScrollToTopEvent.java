package com.zaltatro.android.app.pair;

/** The list in view scrolls back to its top. */
public class ScrollToTopEvent {
}
