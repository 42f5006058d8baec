/*
 * Handles vivo push callbacks: a notification click opens the app through an intent action that
 * carries the message's data parameter, and a new regId is only logged.
 */
package com.zaltatro.common.push.vivo;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.fanxing.MessageReceiver;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VVPushMessageReceiver extends OpenClientPushMessageReceiver {
	public static final String TAG = VVPushMessageReceiver.class.getSimpleName();
	private MessageReceiver mMessageReceiver;
	
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        if(mMessageReceiver == null){
            mMessageReceiver = new MessageReceiver();
        }
        try {
            // Any failure, such as a missing params map or no activity for the action, is
            // swallowed, so the click then does nothing.
            String data = msg.getParams().get("data");
            Intent intent = new Intent();
            intent.setAction("com.zaltatro.mixes.push.VIEW_VIVO");
            // NEW_TASK is needed because a receiver context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("data", data);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
    	// No server binding happens here; VivoPushManager reads the regId from PushClient when
    	// enabling.
    	VivoPushManager.log("onReceiveRegId:" + regId);
    }

    public void openApp(Context context, MsgEntity msgEntity) {

	}

}
