package com.zaltatro.framework.service.ipc.remote;

/** Finds the callback that serves a numbered service key in this process, or null. */
public interface IpcService {

    IpcCallback getService(int service);
}
