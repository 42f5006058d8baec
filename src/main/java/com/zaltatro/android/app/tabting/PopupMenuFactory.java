package com.zaltatro.android.app.tabting;

/**
 * Posted on the EventBus when the listening tab's header has bound a freshly loaded set of
 * recommendations; the listening page starts counting exposure on the first one.
 */
public class PopupMenuFactory {
}
