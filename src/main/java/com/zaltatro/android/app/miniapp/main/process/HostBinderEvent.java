package com.zaltatro.android.app.miniapp.main.process;

import android.os.IBinder;

/** A new binder of the host process reached the mini app's process: its activity links to it again. */
public class HostBinderEvent {

    public final IBinder binder;

    public HostBinderEvent(IBinder binder) {
        this.binder = binder;
    }
}
