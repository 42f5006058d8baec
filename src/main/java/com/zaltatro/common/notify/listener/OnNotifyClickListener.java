package com.zaltatro.common.notify.listener;

import android.content.Context;
import android.content.Intent;

/**
 * Handles the click on one of the app's notifications, once the app's main screen has the intent
 * it brought: tag is the notification's tag (empty for a local notification), id its id, flags
 * the extra flags it was shown with, intent the intent itself (with the message it shows, if any,
 * as "intent_msg_entity").
 */
public interface OnNotifyClickListener {
    void onNotifyClick(Context context, String tag, int id, int flags, Intent intent);
}
