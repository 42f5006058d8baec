package com.zaltatro.ktv.android.protocol.common;

import com.zaltatro.common.environment.UserPrefs;

/** Shared values of the KTV protocols. */
public class ProtocolHelper {

    /** The signed-in user's token that the KTV requests carry; "" while nobody is signed in. */
    public static String getToken() {
        return UserPrefs.getToken();
    }
}
