package com.zaltatro.common.push;

import com.zaltatro.common.push.entity.PushMessage;

import java.util.List;

/**
 * What the realtime push channel (the websocket that MessagePusher starts) tells a module that
 * registered with MessagePusher.registerRealtimeListener: its connection state, its failures and
 * the messages it delivers.
 */
public interface RealtimeListener {

    /** The quick reconnect attempts after a drop all failed. */
    void onQuicklyRetryFailed();

    /** The channel failed with errCode; enableRetry tells whether it will try again. */
    void onFailed(int errCode, boolean enableRetry);

    /** The channel's state changed to state. */
    void onStateRefresh(int state);

    void onConnecting();

    void onConnected();

    /** The channel was closed with errCode, hint saying why. */
    void onStopped(int errCode, String hint);

    /** Messages the channel delivered, when it dispatched them and the protocol version. */
    void onPushMessages(List<PushMessage> messages, long dispatchTime, int version);
}
