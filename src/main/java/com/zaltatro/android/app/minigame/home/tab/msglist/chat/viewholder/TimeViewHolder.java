/*
 * Shows a chat timestamp row by formatting the bound Long with TimeFormatter.formatChatTime, with
 * both flags true; the root view must be a TextView, and a null time fails when it is unboxed.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.ktv.framework.common.sign.TimeFormatter;

// 时间
public class TimeViewHolder extends BaseMsgHolder<Long> {

    private TextView textView;

    public TimeViewHolder(View itemView) {
        super(itemView);
        this.textView = (TextView) itemView;
    }

    @Override
    public void bindMsg(String msgId, long msgTime, Long time) {
        textView.setText(TimeFormatter.formatChatTime(time.longValue(), true, true));
    }
}
