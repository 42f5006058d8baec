package com.zaltatro.android.app.tabting;

/** Posted when the listen tab's recommendation list has first been filled. */
public class TabtingInitEvent {
}
