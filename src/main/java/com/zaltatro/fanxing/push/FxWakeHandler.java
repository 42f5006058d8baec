package com.zaltatro.fanxing.push;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.fanxing.core.common.util.FxAppInfo;
import com.zaltatro.fanxing.ums.UmsAgent;

/** A live "wake" message ("fxwaken") was clicked: reports the click, as the other live messages' clicks are. */
public class FxWakeHandler {

    public static void handleWake(MsgEntity entity) {
        Context context = KGCommonApplication.getContext();
        if (entity == null || context == null) {
            return;
        }
        UmsAgent.onEventWithTwoParams(context, "fx_message_push_waken_click", FxAppInfo.getAppSource(),
                entity.msgid + "", FxAppInfo.getEventExtra(context));
    }
}
