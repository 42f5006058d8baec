package com.zaltatro.android.chatui.delegate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.delegate.MsgItemDelegate;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

/**
 * The base of a private chat's message cards. createMsgView makes the row that every card sits in:
 * the time line, the avatar, the bubble whose container (R.id.b2d) the card fills, and the send
 * state; the sender's rows and the other side's rows each have their own layout. bindMsgView shows
 * what all rows share (the time line and the send state). A long press on the bubble opens the
 * message's menu through the chat's list adapter; the card keeps the row's message on the bubble
 * under tagKey for it.
 */
public abstract class ChatItemDelegate<T> extends MsgItemDelegate<T> {

    public final Context context;
    public final BaseChatMsgAdapter adapter;
    /** The key under which a bubble keeps its row's message. */
    protected final int tagKey = R.id.chat_msg_tag;
    /** Opens the long-pressed message's menu; null for rows that have none. */
    protected final View.OnLongClickListener longClickListener;

    /** A long press on a row's bubble opens the message's menu. */
    public ChatItemDelegate(Context context, BaseChatMsgAdapter adapter) {
        this(context, adapter, menuOpener(adapter));
    }

    /** longClickListener null: the rows have no long-press menu. */
    public ChatItemDelegate(Context context, BaseChatMsgAdapter adapter, View.OnLongClickListener longClickListener) {
        this.context = context;
        this.adapter = adapter;
        this.longClickListener = longClickListener;
    }

    /** Shows the menu of the message kept on the long-pressed bubble, anchored on its row. */
    private static View.OnLongClickListener menuOpener(final BaseChatMsgAdapter adapter) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Object msg = v.getTag(R.id.chat_msg_tag);
                if (!(msg instanceof MsgEntityBaseForUI) || adapter == null) {
                    return false;
                }
                View row = v;
                while (row.getId() != R.id.chat_msg_row && row.getParent() instanceof View) {
                    row = (View) row.getParent();
                }
                adapter.showPopupMenu(row, (MsgEntityBaseForUI) msg);
                return true;
            }
        };
    }

    /** The row of a message: the other side's layout for an incoming one, the sender's otherwise. */
    public View createMsgView(LayoutInflater inflater, MsgEntityBaseForUI data) {
        boolean incoming = data != null && data.isOtherSender();
        return inflater.inflate(incoming ? R.layout.chat_msg_row_left : R.layout.chat_msg_row_right, null);
    }

    /** Same as {@link #createMsgView}. */
    public View inflateChatView(LayoutInflater inflater, MsgEntityBaseForUI data) {
        return createMsgView(inflater, data);
    }

    @Override
    public void bindView(MsgItemDelegate.ViewHolder holder, T data, int position) {
        if (data instanceof MsgEntityBaseForUI) {
            bindMsgView(holder, (MsgEntityBaseForUI) data, position);
        }
    }

    /** What every row shows: the time line when the message opens a new time span, and the send state. */
    public void bindMsgView(MsgItemDelegate.ViewHolder viewHolder, MsgEntityBaseForUI data, int position) {
        if (!(viewHolder instanceof ChatViewHolder) || data == null) {
            return;
        }
        ChatViewHolder holder = (ChatViewHolder) viewHolder;
        if (holder.timeView != null) {
            if (data.isShowTime()) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(TimeUtil.formatChatTime(data.addtime, true, true));
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
        }
        if (holder.statusView != null) {
            int state = data.getSendState();
            holder.statusView.setVisibility(state == MsgEntity.SEND_STATE_PRE || state == MsgEntity.SEND_STATE_FAIL
                    ? View.VISIBLE : View.GONE);
        }
    }

    /** The views that every row has; those a card's own layout lacks stay null. */
    public static class ChatViewHolder extends MsgItemDelegate.ViewHolder {
        public final View contentView;
        public final ImageView avatarView;
        public final TextView timeView;
        public final View statusView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.kg_chat_content_container);
            avatarView = (ImageView) itemView.findViewById(R.id.chat_avatar);
            timeView = (TextView) itemView.findViewById(R.id.kg_chat_msg_item_title);
            statusView = itemView.findViewById(R.id.chat_send_state);
        }
    }
}
