package com.zaltatro.common.network.crypto;

import com.zaltatro.common.utils.Md5Utils;

/**
 * The MD5 digest, in hex, that request signatures are made of.
 */
public class Md5Util {
    /** The hex MD5 of the text in the given charset. */
    public String encode(String text, String charset) {
        return Md5Utils.getMd5(text, charset);
    }
}
