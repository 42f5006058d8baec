package com.zaltatro.android.common.event;

/** Posted on the EventBus when the app's launcher shortcuts are to be built again. */
public class ShortcutRefreshEvent {
}
