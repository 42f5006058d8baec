package com.zaltatro.android.app;

/** The main screen's view of the app's state (front, back, exiting). */
public class AppStateHelper {
}
