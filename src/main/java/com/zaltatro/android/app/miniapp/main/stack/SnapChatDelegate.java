/*
 * Turns two sources into script calls passed to a callback's setHistoryUrl: message-center
 * messages whose tag matches a fixed set, and keyboard height changes. start registers the message
 * listener and opens the keyboard watcher, and stop undoes both. stop needs start to have run
 * first, because it closes the keyboard created there. A message becomes a snapChatRecieveMsg call
 * with the message as JSON, and a height becomes an imeChanged call with {"height":n}.
 */
package com.zaltatro.android.app.miniapp.main.stack;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.player.comment.emoji.EmojiKeyboard;
import com.zaltatro.android.app.player.comment.emoji.EmojiKeyboardListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListener2;
import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SnapChatDelegate {

    private DelegateFragment fragment;
    /**
     * Holds the callback only weakly, while jsCallback below holds it strongly.
     */
    private SnapChatMsgListener msgListener;
    private EmojiKeyboard emojiKeyboard;
    private StackCallbackDefaults jsCallback;

    public SnapChatDelegate(DelegateFragment fragment, StackCallbackDefaults jsCallback) {
        this.fragment = fragment;
        this.msgListener = new SnapChatMsgListener(jsCallback);
        this.jsCallback = jsCallback;
    }

    /**
     * Registers under "TAG_ALL", so every message reaches onNewMsgs and is filtered there by tag;
     * the keyboard needs the fragment's activity.
     */
    public void start() {
        MsgCenterManager.registerListener("TAG_ALL", msgListener);
        emojiKeyboard = new EmojiKeyboard(fragment.getActivity());
        emojiKeyboard.setListener(new EmojiKeyboardListener() {
            @Override
            public void onKeyboardHeightChanged(int height, int tag) {
                DebugLog.b("KugouMusicSnapChatDelegate", "onKeyboardHeightChanged = " + height);
                try {
                    // A height of 300 produces the argument {"height":300}.
                    JSONObject data = new JSONObject();
                    data.put("height", height);
                    sendJs("javascript:KgWebMobileCall.imeChanged(" + data.toString() + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        emojiKeyboard.start();
    }

    /**
     * With no callback, the script call is dropped.
     */
    public void sendJs(String url) {
        if (jsCallback != null) {
            jsCallback.setHistoryUrl(url);
        }
    }

    public void stop() {
        MsgCenterManager.unregisterListener("TAG_ALL", msgListener);
        emojiKeyboard.close();
    }

    /**
     * Static and weakly referencing the callback, so the registered listener does not keep the
     * callback alive.
     */
    private static class SnapChatMsgListener extends MsgListener2 {
        private WeakReference<StackCallbackDefaults> listenerRef;

        public SnapChatMsgListener(StackCallbackDefaults listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public int onNewMsgs(MsgEntity[] msgs, boolean hasMore, int existsMsgMode2) throws RemoteException {
            if (DebugLog.e) {
                DebugLog.b("KugouMusicSnapChatDelegate", "onNewMsgs --- msgs " + (msgs == null || msgs.length == 0 ? null : msgs[0]));
            }
            StackCallbackDefaults listener = listenerRef.get();
            // Returns 0 without processing once the callback has been collected; otherwise 3 after
            // the loop.
            if(listener == null) {
                return 0;
            }
            if (msgs != null && msgs.length > 0) {
                for (int i = 0; i < msgs.length; i++) {
                    MsgEntity msg = msgs[i];
                    if (isSnapChatTag(msg.tag)) {
                        // The whole MsgEntity is serialized with Gson, one script call per
                        // matching message.
                        String json = new Gson().toJson(msg);

                        // For example "msgid":12345 becomes "msgid":"12345".
                        if (!TextUtils.isEmpty(json)) {
                            // 将数字 msgid 转为字符串
                            json = json.replaceAll("\"msgid\":(\\d+)", "\"msgid\":\"$1\"");
                        }

                        if(DebugLog.e) {
                            DebugLog.b("KugouMusicSnapChatDelegate", "javascript:KgWebMobileCall.snapChatRecieveMsg(" + json + ")");
                        }

                        listener.setHistoryUrl("javascript:KgWebMobileCall.snapChatRecieveMsg(" + json + ")");
                    }
                }
            }
            return 3;
        }

        /**
         * True for exactly "tchatnoti", "fans" or "tchatevent", or for any tag starting with
         * "tchat:", such as "tchat:42".
         */
        public boolean isSnapChatTag(String tag) {
            return "tchatnoti".equals(tag) || "fans".equals(tag) || tag.startsWith("tchat:") || tag.equals("tchatevent");
        }
    }
}
