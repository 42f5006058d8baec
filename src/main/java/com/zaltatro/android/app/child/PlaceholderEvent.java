package com.zaltatro.android.app.child;

/** The app's information for web pages changed; an open page asks for it again. */
public class PlaceholderEvent {
}
