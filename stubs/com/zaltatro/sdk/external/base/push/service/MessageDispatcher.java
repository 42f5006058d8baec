// Stand-in for the push SDK's dispatcher of phone-maker notification clicks
// (com.zaltatro.sdk.external.base.push), which this build can't have. Those clicks come from the
// phone makers' own push channels, which are not part of this build either, so no such notification
// carries a message of this SDK: a click that still reaches the app is told to the runtime's log and
// goes no further.
package com.zaltatro.sdk.external.base.push.service;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;
import com.zaltatro.sdk.external.base.push.agent.KGPushRuntime;

public class MessageDispatcher {

    /** A click on a notification of the OPPO channel. */
    public static void onOPNotificationMessageClicked(Context context, Intent intent) {
        report("oppo", intent);
    }

    /** A click on a notification of the Huawei channel (its detail link opened the app). */
    public static void onHWNotificationMessageClicked(Context context, Intent intent) {
        report("huawei", intent);
    }

    private static void report(String channel, Intent intent) {
        KGPushRuntime runtime = KGPushAgent.get().getRuntime();
        if (runtime != null) {
            runtime.outPut("notification click from the " + channel + " channel, which this build has not: "
                    + (intent == null ? "no intent" : intent.toUri(0)), 0);
        }
    }
}
