package com.zaltatro.android.app.crossplatform.business;

import android.os.Bundle;

import com.zaltatro.android.app.crossplatform.bean.AbsPackage;

/**
 * One business of the cross-platform link ("playlist", "setting", "state", "user" ...): builds the packet that an
 * action sends, and handles a packet received for it, answering through the given {@link IReply}.
 */
public interface IProtocol {
    AbsPackage prepareSend(int cmd, Bundle data, Object extra);

    /** Returns whether the received packet was handled. */
    boolean onReceive(int cmd, String jsonResponse, IReply iReply);

    /** Sends the answer to a received request back over the link. */
    interface IReply {
        void reply(String business, int action, int requestId, boolean success);
    }
}
