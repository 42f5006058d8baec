package com.zaltatro.android.chat.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.itemadapter.MsgAdapterBase;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

/**
 * The base of a chat's message cards that fill a row's bubble themselves: inflateBaseView makes
 * the row (time line, avatar, the bubble with its b2d container, send state; the other side's
 * rows and the sender's each have their layout), bindView shows what all rows share. The card
 * keeps the row's message on its views under entityTagKey; a long press on the bubble hands that
 * message to onItemLongClick.
 */
public abstract class BaseMessageAdapter<T extends MsgEntityBaseForUI> extends MsgAdapterBase<T> {

    protected final Activity activity;
    /** The chat's list adapter that holds the rows. */
    protected final BaseChatMsgAdapter parent;
    /** The key under which a card's views keep their row's message. */
    protected final int entityTagKey = R.id.chat_msg_tag;
    /** Hands the message kept on the long-pressed view to onItemLongClick. */
    protected final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object msg = v.getTag(entityTagKey);
            return msg instanceof MsgEntityBaseForUI && onItemLongClick((MsgEntityBaseForUI) msg);
        }
    };

    public BaseMessageAdapter(Activity activity, BaseChatMsgAdapter parent) {
        this.activity = activity;
        this.parent = parent;
    }

    /** The row of a message: the other side's layout for an incoming one, the sender's otherwise. */
    public View inflateBaseView(LayoutInflater inflater, T data) {
        boolean incoming = data != null && data.isOtherSender();
        return inflater.inflate(incoming ? R.layout.chat_msg_row_left : R.layout.chat_msg_row_right, null);
    }

    /** What every row shows: the time line when the message opens a new time span, and the send state. */
    @Override
    public void bindView(MsgAdapterBase.ViewHolder viewHolder, T data, int position) {
        if (!(viewHolder instanceof ViewHolder) || data == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) viewHolder;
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

    /** A long press on a message; true when the card handled it. */
    public boolean onItemLongClick(MsgEntityBaseForUI data) {
        return false;
    }

    /** The row's avatar: shown beside the other side's messages, not beside the sender's own. */
    protected static class InsertPlayIcon {
        public static void apply(View iconView, MsgEntityBaseForUI data) {
            if (iconView != null && data != null) {
                iconView.setVisibility(data.isOtherSender() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** The views that every row has; those a layout lacks stay null. */
    public static class ViewHolder extends MsgAdapterBase.ViewHolder {
        /** The bubble. */
        public final View itemLayout;
        /** The row's avatar. */
        public final ImageView insertIconView;
        public final TextView timeView;
        public final View statusView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.kg_chat_content_container);
            insertIconView = (ImageView) itemView.findViewById(R.id.chat_avatar);
            timeView = (TextView) itemView.findViewById(R.id.kg_chat_msg_item_title);
            statusView = itemView.findViewById(R.id.chat_send_state);
        }
    }
}
