package com.zaltatro.android.app.msgchat.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.widget.ChatPopupWindow;
import com.zaltatro.android.chatui.delegate.ChatItemDelegate;
import com.zaltatro.android.chatui.popup.PopupHelperAware;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.delegate.MsgItemDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card of a chat message of a kind that has no card of its own, and the base of the cards
 * that show their message as a line of text in the bubble: the text is what {@link #getText}
 * reads from the message (its "alert", the line every content message carries for lists). A long
 * press opens the message's menu and tells the list's menu helper; a tap hands the message to
 * {@link #onCardClick}.
 */
public class ChatDefaultDelegate extends ChatItemDelegate<MsgEntityBaseForUI> implements PopupHelperAware {

    private ChatMsgMenuHelper popupHelper;

    public ChatDefaultDelegate(Context context, BaseChatMsgAdapter adapter) {
        super(context, adapter, null);
    }

    @Override
    public void setPopupHelper(ChatMsgMenuHelper helper) {
        this.popupHelper = helper;
    }

    @Override
    public View createItemView(LayoutInflater inflater, MsgEntityBaseForUI data) {
        View view = inflateChatView(inflater, data);
        ViewGroup content = (ViewGroup) view.findViewById(R.id.b2d);
        TextView text = new TextView(inflater.getContext());
        int padding = (int) (10 * inflater.getContext().getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        content.addView(text);
        return view;
    }

    @Override
    public MsgItemDelegate.ViewHolder createViewHolder(View rootView) {
        CardViewHolder holder = (CardViewHolder) rootView.getTag();
        if (holder == null) {
            holder = new CardViewHolder(rootView);
            holder.textView.setOnClickListener(clickListener);
            holder.textView.setOnLongClickListener(menuListener);
            rootView.setTag(holder);
        }
        return holder;
    }

    @Override
    public void bindMsgView(MsgItemDelegate.ViewHolder viewHolder, MsgEntityBaseForUI data, int position) {
        super.bindMsgView(viewHolder, data, position);
        CardViewHolder holder = (CardViewHolder) viewHolder;
        holder.textView.setText(getText(data));
        holder.textView.setTag(tagKey, data);
        adapter.onImageState(holder.avatarView, !data.isOtherSender());
    }

    /** The line the bubble shows: the message's "alert", else its whole text. */
    protected CharSequence getText(MsgEntityBaseForUI data) {
        String alert = readString(data, "alert");
        return TextUtils.isEmpty(alert) ? data.message : alert;
    }

    /** A string field of the message's JSON body; "" when there is none. */
    protected static String readString(MsgEntityBaseForUI data, String key) {
        JSONObject json = readJson(data);
        return json == null ? "" : json.optString(key);
    }

    /** The message's JSON body; null when it has none. */
    protected static JSONObject readJson(MsgEntityBaseForUI data) {
        if (data == null || TextUtils.isEmpty(data.message)) {
            return null;
        }
        try {
            return new JSONObject(data.message);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A tap on the card's bubble; the plain card does nothing with it. */
    protected void onCardClick(View view, MsgEntityBaseForUI data) {
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object data = v.getTag(tagKey);
            if (data instanceof MsgEntityBaseForUI) {
                onCardClick(v, (MsgEntityBaseForUI) data);
            }
        }
    };

    private final View.OnLongClickListener menuListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object data = v.getTag(tagKey);
            if (!(data instanceof MsgEntityBaseForUI)) {
                return false;
            }
            View row = v;
            while (row.getId() != R.id.chat_msg_row && row.getParent() instanceof View) {
                row = (View) row.getParent();
            }
            ChatPopupWindow popup = adapter.showPopupMenu(row, (MsgEntityBaseForUI) data);
            final ChatMsgMenuHelper helper = popupHelper;
            if (helper != null) {
                if (popup != null) {
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            helper.onDismiss();
                        }
                    });
                }
                helper.onAction(row, data);
            }
            return true;
        }
    };

    /** The row's views, with the text view in the bubble. */
    public static class CardViewHolder extends ChatItemDelegate.ChatViewHolder {
        public final TextView textView;

        public CardViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) ((ViewGroup) itemView.findViewById(R.id.b2d)).getChildAt(0);
        }
    }
}
