package com.zaltatro.common.msgcenter.commonui;

import com.zaltatro.common.R;

/** Settings shared by the chat lists. */
public class ChatConfig {

    /** The view tag key under which a chat row keeps the item adapter that made it. */
    public static int getViewTagKey() {
        return R.id.msg_list_item_adapter;
    }
}
