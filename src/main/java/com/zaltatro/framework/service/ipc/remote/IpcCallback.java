package com.zaltatro.framework.service.ipc.remote;

import android.os.Bundle;

/**
 * One numbered service of a process (see ServiceLocator). IpcClient hands it each call made on its
 * key: methodKey names the method, and args carries the inputs ("in0", "in1" ...) and takes the
 * results ("out0" ...) that a call with result reads back.
 */
public interface IpcCallback {

    void onRemoteCall(int methodKey, Bundle args);

    /**
     * The callback of a service key whose methods no caller of this build calls: each call fails,
     * naming the service and the method key, so a caller that starts using one is seen at once.
     */
    final class Unserved implements IpcCallback {
        private final String service;

        public Unserved(String service) {
            this.service = service;
        }

        @Override
        public void onRemoteCall(int methodKey, Bundle args) {
            throw new UnsupportedOperationException(service + " serves no method " + methodKey);
        }
    }
}
