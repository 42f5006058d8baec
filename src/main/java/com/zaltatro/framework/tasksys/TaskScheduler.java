package com.zaltatro.framework.tasksys;

import android.os.RemoteException;

import com.zaltatro.common.statistics.easytrace.KeyValue;

import java.util.List;

/**
 * The callback that the UI process hands to the playback service for forced tasks: the service
 * calls it with a task code and the task's values when such a task must run now.
 */
public interface TaskScheduler {
    void onForce(int code, List<KeyValue> values) throws RemoteException;
}
