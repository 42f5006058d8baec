package com.zaltatro.android.app.pair;

/** The dynamic entries of the listening tab reload. */
public class DynamicEntryRefreshEvent {
}
