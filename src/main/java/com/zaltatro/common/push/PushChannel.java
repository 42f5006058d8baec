package com.zaltatro.common.push;

/**
 * The kinds of pulled push messages that a module can listen to (MessagePusher.registerHandler),
 * each under the module name that the pull server gives its messages.
 */
public enum PushChannel {
    /** The answers to the user's feedback (FbMsgReceiver). */
    MESSAGE_MODULE_LISTEN("feedback");

    private final String key;

    PushChannel(String key) {
        this.key = key;
    }

    /** The module name of the channel's messages in a pull result. */
    public String getKey() {
        return key;
    }
}
