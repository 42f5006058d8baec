package com.zaltatro.ktv.android.model;

/**
 * Posted on the EventBus when the rooms of the singing rooms' list came in and were shown: a page
 * that pulled to refresh ends its pull then.
 */
public class ExposureTracker {
}
