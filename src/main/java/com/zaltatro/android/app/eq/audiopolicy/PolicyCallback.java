package com.zaltatro.android.app.eq.audiopolicy;

import android.os.RemoteException;

/**
 * Gets the result of a policy lookup that a client asked the playback service for: the policy
 * found, or a DEFAULT one when none is known.
 */
public interface PolicyCallback {
    void onResult(PolicyEntity policyEntity) throws RemoteException;
}
