package com.zaltatro.framework.provider;

import com.zaltatro.framework.service.ipc.remote.BinderProvider;
import com.zaltatro.framework.service.ipc.remote.IpcService;

/**
 * A part of the app that serves IPC: its numbered services (set on IpcClient at the start of each
 * process), its name, and the binders that it publishes, if any.
 */
public interface FrameworkIpcProvider {

    IpcService getIpcService();

    String getName();

    BinderProvider getServiceInfo();
}
