package com.zaltatro.android.app.eq.audiopolicy;

import android.os.RemoteException;

/** The songs' audio policies as the player and the effect pages ask for them. */
public class AudioPolicyManager {

    /** Gets the policy of a song once it has been looked up (a default one when none is known). */
    public interface PolicyCallback {
        void onPolicyResult(PolicyEntity policyEntity) throws RemoteException;
    }
}
