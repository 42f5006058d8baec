package com.zaltatro.framework.service.ipc.peripheral;

/** Thrown when a service of another process can't be reached (not bound, or gone). */
public class IpcException extends Exception {
    public IpcException(String message) {
        super(message);
    }

    public IpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
