/*
 * Renders a plain text chat message on either the user's side or the other side of a row, with
 * avatar, send status and a long-press menu. Each side has a ContentViewHolder for text and avatar
 * and a StatusViewHolder for progress, retry and read text. bindMsg fills the side that matches
 * the sender and resets or hides the other side, so a recycled row never shows both. Received
 * messages also get a profile link on the avatar, and they send a read receipt the first time they
 * are bound while unread.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder;

import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.miniapp.utils.UserProfileOpener;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgSender;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.badge.MessageSpanBuilder;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

public class TextMessageViewHolder extends BaseMsgHolder<ChatMsgEntity> {

    // other
    private ContentViewHolder otherHolder;
    private StatusViewHolder otherStatus;

    // mine
    private ContentViewHolder mineHolder;
    private StatusViewHolder mineStatus;

    public TextMessageViewHolder(View v) {
        super(v);
        mineHolder = new ContentViewHolder(
                (TextView)v.findViewById(R.id.l02),
                (ImageView)v.findViewById(R.id.kz2));

        otherHolder = new ContentViewHolder(
                (TextView)v.findViewById(R.id.kzz),
                (ImageView)v.findViewById(R.id.kz0));
        // The received side has no read-status text view, so its StatusViewHolder gets null there,
        // and hide and updateStatus check for it before using it.
        mineStatus = new StatusViewHolder(
                (TextView)v.findViewById(R.id.l0j),
                (ImageView)v.findViewById(R.id.l0h),
                (ImageView)v.findViewById(R.id.l0i));
        otherStatus = new StatusViewHolder(null,
                (ImageView)v.findViewById(R.id.l0l),
                (ImageView)v.findViewById(R.id.l0m));
    }

    @Override
    public void bindMsg(final String msgId, long msgTime, final ChatMsgEntity entity) {
        final View contentView;

        if (entity.isMine()) {
            // The span is built against the TextView that will display it.
            SpannableString content = MessageSpanBuilder.build(itemView.getContext(), mineHolder.contentView, entity.getContent());

            mineHolder.showContent(entity.getNickName(), content, entity.getAvatarUrl());

            // Clears the other side, including any avatar click listener left over from a received
            // message bound earlier.
            otherHolder.reset();

            mineStatus.updateStatus(entity.isHasRead(), entity.getMsgState(), msgId, entity);

            otherStatus.hide();

            contentView = mineHolder.contentView;
        } else {
            // 收到的消息
            SpannableString content = MessageSpanBuilder.build(itemView.getContext(), otherHolder.contentView, entity.getContent());

            otherHolder.showContent(entity.getNickName(), content, entity.getAvatarUrl());

            mineHolder.reset();

            // Tapping the sender's avatar opens their profile, unless no network is available, in
            // which case a toast is shown instead.
            otherHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                        // ignore tracking errors
                    }
                    if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                        ToastUtils.show(KGCommonApplication.getContext(), R.string.c1l);
                        return;
                    }

                    UserProfileOpener.openProfile(
                            String.valueOf(entity.getTargetUid()),
                            entity.getNickName(),
                            entity.getAvatarUrl()
                    );
                }
            });

            otherStatus.updateStatus(entity.isHasRead(), entity.getMsgState(), msgId, entity);

            mineStatus.hide();

            // The message is marked read before the receipt is sent, so binding the same entity
            // again does not send it a second time.
            if (!entity.isHasRead()) {
                entity.setHasRead(true);
                ChatMsgSender.sendGameMessage(entity.getTargetUid(), msgId);
            }

            contentView = otherHolder.contentView;
        }

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().onLongClick(v);
                } catch (Throwable e) {
                    // ignore tracking errors
                }
                // The menu anchors on the visible text view and receives the message text.
                menuShower.showMenu(contentView, 2, msgId, entity.getContent());
                return true;
            }
        });
    }

    /**
     * Shows one side's send status from msgState. State 1 shows read or unread text, 2 shows the
     * loading view and 3 shows the retry view; other values only hide the read text and leave the
     * other two views as they were.
     */
    class StatusViewHolder {
        final TextView readStatusView; // 已读、未读
        final ImageView loadingView; // 加载中
        final ImageView retryView; // 重试

        StatusViewHolder(TextView readStatusView, ImageView loadingView, ImageView retryView) {
            this.readStatusView = readStatusView;
            this.loadingView = loadingView;
            this.retryView = retryView;
        }

        void hide() {
            if (readStatusView != null) {
                readStatusView.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
        }

        void updateStatus(boolean isReaded, int msgState, final String msgId, ChatMsgEntity entity) {
            if (msgState == 1) {
                // 如果是发送成功，显示已读/未读
                loadingView.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);

                // 显示已读未读
                if (readStatusView != null) {
                    readStatusView.setVisibility(View.VISIBLE);
                    if (isReaded) {
                        readStatusView.setText("已读");
                        readStatusView.setTextColor(readStatusView.getContext().getResources().getColor(R.color.ye));
                    } else {
                        readStatusView.setText("未读");
                        readStatusView.setTextColor(readStatusView.getContext().getResources().getColor(R.color.yd));
                    }
                }
            } else {
                if (readStatusView != null) {
                    readStatusView.setVisibility(View.GONE);
                }

                if (msgState == 3) {
                    // 如果是失败的，显示重发图标
                    loadingView.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);
                    // The retry listener reads the entity from the tag and resends it with the
                    // msgId captured when updateStatus was called.
                    retryView.setTag(entity);
                    retryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().onClick(v);
                            } catch (Throwable e) {
                                // ignore tracking errors
                            }
                            ChatMsgEntity tag = (ChatMsgEntity) v.getTag();
                            ChatMsgSender.postChatMessage(msgId, tag);
                        }
                    });
                } else if (msgState == 2) {
                    loadingView.setVisibility(View.VISIBLE);
                    retryView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holds the text and avatar views for one side of the row.
     */
    class ContentViewHolder {
        final TextView contentView;
        final ImageView avatarView;

        ContentViewHolder(TextView contentView, ImageView avatarView) {
            this.contentView = contentView;
            this.avatarView = avatarView;
        }

        /**
         * Hides this side, resets the avatar to a fixed drawable and drops its click listener, so
         * a recycled row keeps no stale handler.
         */
        public void reset() {
            contentView.setVisibility(View.GONE);

            avatarView.setImageResource(R.drawable.aus);
            avatarView.setVisibility(View.GONE);
            avatarView.setOnClickListener(null);
        }

        public void showContent(String nickName, SpannableString content, String avatarUrl) {
            contentView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);

            contentView.setText(content);
            contentView.requestLayout();

            // Glide shows the placeholder until the avatar URL has loaded.
            com.bumptech.glide.Glide.with(itemView.getContext())
                    .load(avatarUrl)
                    .placeholder(R.drawable.eo6)
                    .into(avatarView);
        }
    }
}
