package com.zaltatro.common.config.codec;

import android.util.Base64;

/** The text form of a config profile that the server sends: Base64 of its zipped bytes. */
public class ProfileCodec {

    public static byte[] decode(String profile) {
        return Base64.decode(profile, Base64.DEFAULT);
    }
}
