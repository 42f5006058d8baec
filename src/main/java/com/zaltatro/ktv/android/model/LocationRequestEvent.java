package com.zaltatro.ktv.android.model;

/**
 * Asks the hosting KTV page to request the location permission and a position fix.
 */
public class LocationRequestEvent {
}
