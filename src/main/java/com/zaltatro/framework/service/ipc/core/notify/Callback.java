package com.zaltatro.framework.service.ipc.core.notify;

import android.os.Bundle;

/**
 * Told the result of a call that another process ran for the caller: result is the service's
 * answer (1: done) and bundle carries what it handed back.
 */
public interface Callback {
    void onCallback(int result, Bundle bundle);
}
