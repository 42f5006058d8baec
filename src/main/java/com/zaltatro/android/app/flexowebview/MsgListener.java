package com.zaltatro.android.app.flexowebview;

import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListener2;

/**
 * Hands the messages that the app receives (every tag of the message center) on to a web page
 * that asked for them. The callback runs on the message service's binder thread.
 */
public class MsgListener {
    private static final String TAG_ALL = "TAG_ALL";

    /** Told of each batch of new messages. */
    public interface Callback {
        void onMsgReceived(MsgEntity[] msgEntities);
    }

    private final Callback callback;
    private final MsgListener2 listener = new MsgListener2() {
        @Override
        public int onNewMsgs(MsgEntity[] msgs, boolean hasMore, int type) {
            if (callback != null && msgs != null && msgs.length > 0) {
                callback.onMsgReceived(msgs);
            }
            return 0;
        }
    };

    public MsgListener(Callback callback) {
        this.callback = callback;
    }

    /** Starts listening to the message center. */
    public void start() {
        MsgCenterManager.registerListener(TAG_ALL, listener);
    }

    public void stop() {
        MsgCenterManager.unregisterListener(TAG_ALL, listener);
    }
}
