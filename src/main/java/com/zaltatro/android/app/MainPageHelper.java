package com.zaltatro.android.app;

/** A helper of the main page that the main screen (MediaActivity) may hold; it holds no state of its own. */
public class MainPageHelper {
}
