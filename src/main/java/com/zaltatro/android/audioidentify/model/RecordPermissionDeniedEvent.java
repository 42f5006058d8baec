package com.zaltatro.android.audioidentify.model;

/**
 * Posted on the EventBus when the user refuses the record permission that identifying needs.
 */
public class RecordPermissionDeniedEvent {
}
