/*
 * Binds a plain string into a row whose root view is itself a TextView; the constructor casts
 * itemView, so any other root type fails.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder;

import android.view.View;
import android.widget.TextView;

public class TextViewHolder extends BaseMsgHolder<String> {

    private TextView textView;

    public TextViewHolder(View itemView) {
        super(itemView);
        this.textView = (TextView) itemView;
    }

    @Override
    public void bindMsg(String msgId, long msgTime, String text) {
        textView.setText(text);
    }
}
