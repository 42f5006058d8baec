package com.zaltatro.android.app.msgchat.card;

import android.view.View;

/** Hears a chat message's popup menu: an action on the message at anchor, and its closing. */
public interface ChatMsgMenuHelper {

    /** An entry of the menu was chosen for data, the message of the row at anchor. */
    void onAction(View anchor, Object data);

    void onDismiss();
}
