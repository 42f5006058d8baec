package com.zaltatro.common.push;

import android.os.RemoteException;

import com.zaltatro.common.push.entity.PushMessage;

/**
 * What MessagePusher tells the module registered for a push channel after each pull: every
 * message on its own (content and send number), then the channel's messages as one batch, and
 * whether the pull got an answer at all.
 */
public interface PushListener {

    void onPush(String content, String sendNo) throws RemoteException;

    void onPushBatch(PushMessage[] messages) throws RemoteException;

    void onPullStatus(boolean success) throws RemoteException;

    /** A module's listener, implemented under the callback names the modules use. */
    abstract class PushCallback implements PushListener {

        public abstract void onMessage(String messageObject, String sendNumber) throws RemoteException;

        public abstract void onBatchMessages(PushMessage[] messages) throws RemoteException;

        public abstract void onPullResult(boolean state) throws RemoteException;

        @Override
        public final void onPush(String content, String sendNo) throws RemoteException {
            onMessage(content, sendNo);
        }

        @Override
        public final void onPushBatch(PushMessage[] messages) throws RemoteException {
            onBatchMessages(messages);
        }

        @Override
        public final void onPullStatus(boolean success) throws RemoteException {
            onPullResult(success);
        }
    }
}
