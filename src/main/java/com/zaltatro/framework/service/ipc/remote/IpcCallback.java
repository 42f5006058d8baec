package com.zaltatro.framework.service.ipc.remote;

import android.os.Bundle;

/**
 * One numbered service of a process (see ServiceLocator). IpcClient hands it each call made on its
 * key: methodKey names the method, and args carries the inputs ("in0", "in1" ...) and takes the
 * results ("out0" ...) that a call with result reads back.
 */
public interface IpcCallback {

    void onRemoteCall(int methodKey, Bundle args);
}
