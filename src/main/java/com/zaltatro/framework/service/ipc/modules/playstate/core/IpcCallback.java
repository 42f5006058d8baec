package com.zaltatro.framework.service.ipc.modules.playstate.core;

/**
 * Told by PlayStateHelper when the shared play state changes, so that the notification can show it
 * (the playback service registers one in initPlayback).
 */
public interface IpcCallback {

    void refreshNotificationInfo();

    /** The binder side of a callback that another process registers. */
    abstract class IpcCallbackStub extends android.os.Binder implements IpcCallback {
    }
}
