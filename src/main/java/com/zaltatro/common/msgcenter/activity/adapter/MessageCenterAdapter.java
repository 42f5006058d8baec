package com.zaltatro.common.msgcenter.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.msgcenter.entity.MessageEntity;

import java.util.List;

/**
 * The rows of the message center: each conversation's name and latest message, with its unread
 * count. A row's view type tells its menu: 0 a row that is no chat with a user, 1 a chat, 2 a chat
 * with do-not-disturb on (its setting status 1).
 */
public class MessageCenterAdapter extends BaseMessageAdapter<MessageEntity> {

    public MessageCenterAdapter(Context context) {
        super(context);
    }

    public List<MessageEntity> getItems() {
        return datas;
    }

    /** Whether the row has unread messages to show a badge for. */
    public boolean shouldShowBadge(int position) {
        MessageEntity item = getItem(position);
        return item != null && item.count > 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        MessageEntity item = getItem(position);
        if (item == null || item.chatType != 1) {
            return 0;
        }
        return item.status == 1 ? 2 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        MessageEntity item = getItem(position);
        String name = TextUtils.isEmpty(item.nickName) ? item.tag : item.nickName;
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.count > 0 ? name + " (" + item.count + ")" : name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(item.firstMsg) ? item.message : item.firstMsg);
        return view;
    }
}
