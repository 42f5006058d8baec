package com.zaltatro.android.netmusic.lifecycle;

/** The entry a page leaves in {@link PageLifecycleRegistry} while it is open. */
public class PageLifecycleCallback {
}
