package com.zaltatro.android.app.event;

/** Posted when the main screen is ready, so that pairing (listen together) pages refresh their state. */
public class PairStateEvent {
}
