package com.zaltatro.framework.tasksys;

/** Posted on the default EventBus when the user's recording state changed. */
public class RecordChangeEvent {
}
