/*
 * Listens for feedback push messages in a remote process and turns system messages into a local
 * broadcast that marks feedback read. register() asks the remote side, over IPC by method name, to
 * run registerInternal, which attaches the shared static listener to the message channel; it also
 * registers a receiver for the broadcast action in the calling process. When a pushed JSON message
 * has type 1, the listener stores it, reads its fid and broadcasts it. The receiver then marks
 * that fid read and asks for the unread count to refresh. unregister() detaches the listener the
 * same way, by method name over IPC.
 */
package com.zaltatro.android.app.userfeedback.history.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.app.userfeedback.history.data.FeedbackHistory;
import com.zaltatro.common.push.PushListener;
import com.zaltatro.common.push.PushChannel;
import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.ipc.core.caller.IpcCaller;
import com.zaltatro.framework.service.ipc.core.module.IpcModuleManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class FbMsgReceiver {

    private static final String TAG = "fb_push";
    /**
     * Shared by the sender in onMessage and the filter in register(); both sides must use the same
     * string for the fid to reach the receiver.
     */
    private static final String ACTION_BROADCAST = "com.zaltatro.feedback:msgreceiver";
    private static final String EXT_FID = "EXT_FID";

    /**
     * One static callback instance, so every registerInternal call attaches the same object.
     */
    private static PushListener.PushCallback listener= new PushListener.PushCallback() {
        @Override
        public void onMessage(String messageObject, String sendNumber) throws RemoteException {
            if (DebugLog.enabled) DebugLog.log(TAG, "messageObject: " + messageObject);
            if (DebugLog.enabled) DebugLog.log(TAG, "sendNumber: " + sendNumber);

            // Null or empty payloads are ignored without logging a type.
            if (!TextUtils.isEmpty(messageObject)) {
                int msgType = -1;
                JSONObject obj;
                try {
                    obj = new JSONObject(messageObject);
                    msgType = obj.getInt("type");
                    // Only type 1 is acted on; other types just reach the type log. A missing or
                    // non-integer type throws and is caught below.
                    if (msgType == 1) {
                        //系统消息
                        PreferenceManager2.getInstance().saveSystemMessage(messageObject);
                        // The message is already saved before fid is read, so a type 1 payload
                        // without an integer fid is stored but no broadcast is sent.
                        int fid = obj.getInt("fid");

                        if (DebugLog.enabled) DebugLog.log(TAG, "isSystemMsg: true");
                        Intent pushSystemMessageIntent = new Intent(ACTION_BROADCAST);
                        pushSystemMessageIntent.putExtra(EXT_FID, fid);
                        BroadcastHelper.sendBroadcast(pushSystemMessageIntent);
                    }
                } catch (JSONException e) {
                    if (DebugLog.enabled) DebugLog.error(TAG, "error: " + e.getMessage());
                    // Returning here skips the type log, so a parse failure logs only the error.
                    return;
                }
                if (DebugLog.enabled) DebugLog.log(TAG, "msgType: " + msgType);
            }
        }

        @Override
        public void onBatchMessages(PushMessage[] msgEnties) throws RemoteException {

        }

        @Override
        public void onPullResult(boolean state) throws RemoteException {
            if (state) {
                if (DebugLog.enabled) DebugLog.log(TAG, "拉取消息成功");
            } else {
                if (DebugLog.enabled) DebugLog.log(TAG, "拉取消息失败");
            }
        }
    };

    public static void register() {
        if (DebugLog.enabled) DebugLog.log(TAG, "register");
        // The string names a method on this class, so renaming registerInternal breaks the call
        // without a compile error.
        IpcCaller.callRemote(FbMsgReceiver.class.getCanonicalName(),
                "registerInternal");

        // A new receiver instance is registered on each call.
        BroadcastHelper.registerReceiver(new FeedbackBroadcastReceiver(),
                new IntentFilter(ACTION_BROADCAST));
    }

    public static void unregister() {
        if (DebugLog.enabled) DebugLog.log(TAG, "unregister");
        IpcCaller.callRemote(FbMsgReceiver.class.getCanonicalName(),
                "unregisterInternal");
    }

    //由 register() 通过 IPC 按方法名调用，监听消息推送
    public static void registerInternal() {
        if (DebugLog.enabled) DebugLog.log(TAG, "registerInternal");
        IpcModuleManager.addListener(PushChannel.MESSAGE_MODULE_LISTEN, listener);
    }

    public static void unregisterInternal() {
        if (DebugLog.enabled) DebugLog.log(TAG, "unregisterInternal");
        // Removal passes only the channel, not the listener object.
        IpcModuleManager.removeListener(PushChannel.MESSAGE_MODULE_LISTEN);
    }


    private static class FeedbackBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields -1, which is still passed to markRead.
            int fid = IntentExtras.getInt(intent, EXT_FID, -1);
            if (DebugLog.enabled) DebugLog.log(TAG, "media activity onReceive");
            FeedbackHistory.getInstance(null).markRead(fid);
            // A separate action asks for the unread count to be refreshed after the mark.
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.refresh_unread_msg_num"));
        }
    }

}
