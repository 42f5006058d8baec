package com.zaltatro.android.app.msgchat;

/**
 * The argument key of a user page opened from a chat (ChatFragment.bundleFlagKey): on a page opened
 * with it set, tapping "private chat" closes the page, back to the chat it came from.
 */
public final class EaseOutInterpolator {

    public static final String BUNDLE_KEY = "key_from_chat";

    private EaseOutInterpolator() {
    }
}
