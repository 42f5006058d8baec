package com.zaltatro.framework.service.ipc.core.callback;

import android.os.Bundle;

/**
 * Told of the events of the playback service that it registered for with IpcCallbackRegistry
 * (event 6: a song's play ended, with its play statistics in args).
 */
public interface IpcCallback {

    void onEvent(int event, Bundle args);
}
