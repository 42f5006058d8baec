package com.zaltatro.fanxing.allinone.common.utils;

/**
 * Signs the messages that a mini-app page sends to the app, so that the app can check them.
 * Stand-in: the key that the pages and the app share is not part of this code base, and making
 * one up would let any page pass the check. Without it no signature is made, so no signed
 * message matches and every one is refused.
 */
public class MvPreferences {
    /** The signature of content; null while the shared key is unknown. */
    public static String sign(String content) {
        return null;
    }
}
