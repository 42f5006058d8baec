package com.zaltatro.android.app;

/** A helper that the main screen (MediaActivity) may hold for its main page; it holds no state of its own. */
public class MainHelper {
}
