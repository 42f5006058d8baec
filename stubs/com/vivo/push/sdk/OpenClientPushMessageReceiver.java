/*
 * Stand-in for the vivo push SDK's receiver base (com.vivo.push.sdk): the SDK is not part of this
 * build, so no push service delivers to it and a broadcast it receives is ignored; the app's
 * subclass overrides the SDK callbacks.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /** The user tapped a notification that the push service showed. */
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    /** The push service gave this device its registration id. */
    public void onReceiveRegId(Context context, String regId) {
    }
}
