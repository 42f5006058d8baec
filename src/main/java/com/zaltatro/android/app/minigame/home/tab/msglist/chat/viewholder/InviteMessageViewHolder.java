/*
 * Renders one in-game invite chat message, sent either by the user or to the user, and keeps its
 * countdown, read receipt and action buttons in step with the message's invite state. bindMsg
 * picks the mine or other side of the row and sends a read receipt for unread received messages.
 * It then parses the JSON content into a game-result entity (invite state 20) or an invite entity,
 * and hands it to bindInviteState. bindInviteState fills the game title and icon and the send
 * status, then builds a bit flag from the invite state that decides which status views stay
 * visible. Countdowns redraw by asking the adapter given through setAdapter to refresh one second
 * later, so that adapter must be set before a message in state 10 or 12 is bound.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteGameEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteInfoEntity;
import com.zaltatro.android.app.miniapp.utils.UserProfileOpener;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgListManager;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.event.ItemLongClickEvent;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgSender;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

// 游戏内邀请
public class InviteMessageViewHolder extends BaseMsgHolder<ChatMsgEntity> {

    private ImageView otherAvatar;
    private ViewGroup otherContainer;

    private ImageView mineAvatar;
    private ViewGroup mineContainer;

    /**
     * Adapter that is refreshed once a second while a countdown runs; it is null until setAdapter
     * is called.
     */
    private RecyclerView.Adapter adapter;
    /**
     * One instance serves every bound message, because the invite to accept is read from the
     * clicked view's tag, which bindInviteState sets before showing the button.
     */
    private View.OnClickListener acceptListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A failure in click tracking is swallowed so it can never block the action that
            // follows.
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable e) {
                // ignore tracking errors
            }
            // With no network the action stops after a toast, so no invite notification is
            // attempted offline.
            if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                ToastUtils.show(KGCommonApplication.getContext(), R.string.c1l);
                return;
            }
            InviteInfoEntity info = (InviteInfoEntity)v.getTag();
            ChatMsgListManager.getInstance().notifyInvite(info);
        }
    };
    /**
     * Same steps as acceptListener, but it reports the refusal through notifyInviteResult.
     */
    private View.OnClickListener rejectListener = new View.OnClickListener() {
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
            InviteInfoEntity info = (InviteInfoEntity)v.getTag();
            ChatMsgListManager.getInstance().notifyInviteResult(info);
        }
    };

    /**
     * Both sides of the row are looked up once here; bindMsg only switches which side is visible.
     */
    public InviteMessageViewHolder(View itemView) {
        super(itemView);
        mineAvatar = (ImageView) itemView.findViewById(R.id.kz2);
        otherAvatar = (ImageView) itemView.findViewById(R.id.kz0);
        mineContainer = (ViewGroup) itemView.findViewById(R.id.kz5);
        otherContainer = (ViewGroup) itemView.findViewById(R.id.kz4);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void bindMsg(final String msgId, long msgTime, final ChatMsgEntity entity) {
        // Own messages show the mine avatar and container, and the other side is made INVISIBLE,
        // which hides it but keeps its layout space; received messages get the reverse.
        final int otherVisibility = entity.isMine() ? View.VISIBLE : View.INVISIBLE;
        final int mineVisibility = entity.isMine() ? View.INVISIBLE : View.VISIBLE;

        otherAvatar.setVisibility(mineVisibility);
        otherContainer.setVisibility(mineVisibility);
        mineAvatar.setVisibility(otherVisibility);
        mineContainer.setVisibility(otherVisibility);
        ImageView avatarContainer;
        ViewGroup container;
        // avatarContainer and container point at the visible side and are used for every later
        // lookup, so both sides need the same child ids.
        if (entity.isMine()) {
            avatarContainer = mineAvatar;
            avatarContainer.setOnClickListener(null);
            container = mineContainer;
        } else {
            avatarContainer = otherAvatar;
            container = otherContainer;
            // Tapping the other user's avatar opens their profile with the uid, nickname and
            // avatar URL, unless no network is available.
            avatarContainer.setOnClickListener(new View.OnClickListener() {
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

            // 收到的消息
            if (!entity.isHasRead()) {
                // The message is marked read locally before the receipt is sent, so binding the
                // same entity again does not send a second receipt.
                entity.setHasRead(true);
                ChatMsgSender.sendGameMessage(entity.getTargetUid(), msgId);
            }
        }

        // Invite state 20 stores a finished-game result in the content, and every other state
        // stores an invite. A parse exception is printed and skipped, so the avatar and long-press
        // menu below are still bound.
        try {
            if (entity.getMsgInviteState() == 20) {
                InviteGameEntity gameEntity = ChatMsgListManager.getInstance().getGson().fromJson(entity.getContent(), InviteGameEntity.class);
                bindInviteState(msgTime, entity, msgId, container, null, gameEntity);
            } else {
                InviteInfoEntity info = ChatMsgListManager.getInstance().getGson().fromJson(entity.getContent(), InviteInfoEntity.class);
                bindInviteState(msgTime, entity, msgId, container, info, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        com.bumptech.glide.Glide.with(itemView.getContext())
                .load(entity.getAvatarUrl())
                .placeholder(R.drawable.eo6)
                .into(avatarContainer);

        // The long-press menu anchors on the game icon inside the visible side, the same view that
        // bindInviteState loads.
        final View view = container.findViewById(R.id.l05);
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().onLongClick(v);
                } catch (Throwable e) {
                    // ignore tracking errors
                }
                menuShower.showMenu(view, 1, msgId, "");
                return true;
            }
        });
    }

    /**
     * One of entityInfo and gameEntity is expected to be non-null. If both are null, for example
     * when parsing produced null, the case is reported and nothing in the row is updated.
     */
    private void bindInviteState(final long msgTime, final ChatMsgEntity entity, final String msgId, View container, InviteInfoEntity entityInfo, InviteGameEntity gameEntity) {
        String icon;
        String content;
        int gameId;
        if (entityInfo != null) {
            AppItem player = entityInfo.getAppItem();
            content = player.label;
            icon = player.iconUrl;
            gameId = player.gameId;
        } else if (gameEntity != null) {
            content = gameEntity.getGameName();
            icon = gameEntity.getGameIconUrl();
            gameId = gameEntity.getGameId();
        } else {
            AppUtils.reportUnexpected();
            return;
        }

        boolean isSelf = entity.isMine();
        int msgInviteState = entity.getMsgInviteState();

        // game avatar
        ImageView gameAvatar = (ImageView) container.findViewById(R.id.l05);

        TextView inviteTitle = (TextView) container.findViewById(R.id.l08);

        // The title and icon come from the invite's AppItem or from the game result, depending on
        // which entity was passed.
        inviteTitle.setText(content);
        com.bumptech.glide.Glide.with(itemView.getContext())
                .load(icon)
                .placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                .into(gameAvatar);

        // 已发送、未读/已读、加载中
        final View sending = container.findViewById(R.id.l0h); // 加载中
        final View failed = container.findViewById(R.id.l0i); // 失败

        final TextView sendStatus = (TextView) container.findViewById(R.id.l0j);
        sendStatus.setVisibility(View.GONE);

        // State 1 hides the sending and failed views, 2 shows the sending view and 3 shows the
        // failed view with a retry handler. Any other value leaves both views as they were.
        switch (entity.getMsgState()) {
            case 1:
                sending.setVisibility(View.GONE);
                failed.setVisibility(View.GONE);

                // Read or unread text appears only on own messages that have a non-empty id.
                // sendStatus was hidden above, so received messages never show it.
                if (isSelf && StringUtils.isNotEmpty(msgId)) { // 是自己发的消息
                    sendStatus.setVisibility(View.VISIBLE);
                    if (entity.isHasRead()) {
                        sendStatus.setText("已读");
                        sendStatus.setTextColor(sendStatus.getContext().getResources().getColor(R.color.ye));
                    } else {
                        sendStatus.setText("未读");
                        sendStatus.setTextColor(sendStatus.getContext().getResources().getColor(R.color.yd));
                    }
                }
                break;
            case 2:
                sending.setVisibility(View.VISIBLE);
                failed.setVisibility(View.GONE);
                break;
            case 3:
                // 如果是失败的，显示重发图标
                sending.setVisibility(View.GONE);
                failed.setVisibility(View.VISIBLE);
                // The retry listener reads the id and entity back from this tag and resends them
                // with postBattleMessage.
                failed.setTag(new Pair<String, ChatMsgEntity>(msgId, entity));
                failed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable e) {
                            // ignore tracking errors
                        }
                        Pair<String, ChatMsgEntity> tag = (Pair<String, ChatMsgEntity>) v.getTag();
                        ChatMsgSender.postBattleMessage(tag.first, tag.second);
                    }
                });
                break;
        }

        // status
        final ImageView gameStatus = (ImageView) container.findViewById(R.id.l07);
        final View orderantGameBg = container.findViewById(R.id.l0a);
        final ImageView avatar = (ImageView) container.findViewById(R.id.l0b);
        final View fineBG = container.findViewById(R.id.l06);
        final TextView tvSend = (TextView) container.findViewById(R.id.l0c);
        final TextView tvTime = (TextView) container.findViewById(R.id.l09);
        final TextView tvReceiving = (TextView) container.findViewById(R.id.l0g);
        final View tvReject = container.findViewById(R.id.l0d);
        final View tvAccept = container.findViewById(R.id.l0e);
        final Button tvAgain = (Button) container.findViewById(R.id.l0f);
        // Each bit controls the views whose setVisible call at the end tests it. For example,
        // FLAG_ORDERGANT_GAME alone turns on the replay button, result avatar, result background
        // and result icon.
        final int FLAG_ESCAPE = 1 << 1;
        final int FLAG_ACCEPT = 1 << 2;
        final int FLAG_IS_FINE_BG = 1 << 3;
        final int FLAG_ORDERGANT_GAME = 1 << 4;
        final int FLAG_RECEIVING = 1 << 6;
        final int FLAG_SEND_COUNTDOWN = 1 << 11;
        final int FLAG_RECEIVE_COUNTDOWN = 1 << 12;

        // This default is kept by states 14 and 22, which only set the status text, so the
        // background and the status text are shown.
        int flag = FLAG_IS_FINE_BG | FLAG_RECEIVING;
        if (isSelf) {
            switch (msgInviteState) {
                case 10:
                    tvReceiving.setText("等待对方接受邀请");
                    // The countdown runs over a 60 second window. For example, 12,500 ms after
                    // msgTime, 60 - 12 gives "48". Outside the window, including a msgTime in the
                    // future, the invite is marked state 11.
                    long value = System.currentTimeMillis() - msgTime;
                    if (value > 0L && value <= 60000L) {
                        String string = String.valueOf((int) (60L - value / 1000L));
                        // A refresh is scheduled only when the shown number changes, so several
                        // binds within the same second do not queue extra refreshes. Each refresh
                        // rebinds the row and carries the countdown on.
                        if (!string.equals(tvTime.getText().toString())) {
                            tvTime.setText(string);
                            tvTime.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            }, 1000L);
                        }
                    } else {
                        //未接受邀请
                        ChatMsgListManager.getInstance().updateInviteState(gameId, 11);
                    }
                    // Adds the remaining seconds in tvTime to the default views, even on the bind
                    // that has just marked the invite as state 11.
                    flag = FLAG_RECEIVE_COUNTDOWN | FLAG_RECEIVING | FLAG_IS_FINE_BG;
                    break;
                case 14:
                    tvReceiving.setText("对战结束");
                    break;
                case 22:
                    tvReceiving.setText("对战开始");
                    break;
                // For a result row, gameResult -1 and -2 each pick their own background and icon,
                // and any other value gets a third icon. The result avatar shows this message's
                // avatar URL.
                case 20:
                    if (gameEntity != null) {
                        int gameResult = gameEntity.getGameResult();
                        switch (gameResult) {
                            case -1:
                                orderantGameBg.setBackgroundResource(R.drawable.ahk);
                                gameStatus.setImageResource(R.drawable.d3r);
                                break;
                            case -2:
                                orderantGameBg.setBackgroundResource(R.drawable.ahl);
                                gameStatus.setImageResource(R.drawable.d3q);
                                break;
                            default:
                                orderantGameBg.setBackgroundResource(R.drawable.ahk);
                                gameStatus.setImageResource(R.drawable.d3o);
                                break;
                        }
                        com.bumptech.glide.Glide.with(itemView.getContext())
                                .load(entity.getAvatarUrl())
                                .placeholder(R.drawable.eo6)
                                .into(avatar);
                    }
                    tvAgain.setText("再来一局");
                    // Copied into a final local so that the anonymous listener can capture it.
                    final int gameId1 = gameId;
                    tvAgain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().onClick(v);
                            } catch (Throwable e) {
                                // ignore tracking errors
                            }
                            // Tapping replay posts an ItemLongClickEvent carrying the game id on
                            // the default EventBus.
                            EventBus.getDefault().post(new ItemLongClickEvent(gameId1));
                        }
                    });
                    flag = FLAG_ORDERGANT_GAME | FLAG_IS_FINE_BG;
                    break;
                // Any other own state shows none of the status views, unless the 17 or 11 check
                // below adds some back.
                default:
                    flag = 0;
                    break;
            }
        } else {
            switch (msgInviteState) {
                // For a pending received invite, the accept and refuse buttons carry the invite in
                // their tags for the shared listeners, and tvSend counts down the same 60 second
                // window as on the sender side.
                case 12:
                    //约战开始
                    tvAccept.setOnClickListener(acceptListener);
                    tvAccept.setTag(entityInfo);
                    tvReject.setOnClickListener(rejectListener);
                    tvReject.setTag(entityInfo);
                    long sendTime = System.currentTimeMillis() - msgTime;
                    if (sendTime > 0L && sendTime <= 60000L) {
                        String string = String.valueOf((int) (60L - sendTime / 1000L));
                        if (!string.equals(tvSend.getText().toString())) {
                            tvSend.setText(string);
                            tvSend.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            }, 1000L);
                        }
                    } else {
                        //未接受邀请
                        ChatMsgListManager.getInstance().updateInviteState(gameId, 11);
                    }
                    flag = FLAG_ESCAPE | FLAG_ACCEPT | FLAG_IS_FINE_BG | FLAG_SEND_COUNTDOWN;
                    break;
                case 14:
                    tvReceiving.setText("对战结束");
                    break;
                case 22:
                    tvReceiving.setText("对战开始");
                    break;
                // Received messages in state 20, or in any state not listed, hide every status
                // view unless the check below changes that.
                default:
                    flag = 0;
                    break;
            }
        }

        // Refused (17) and expired (11) are handled for both sides after the switch, and they add
        // the background and status text to whatever flag was chosen above.
        if(msgInviteState==17){
            tvReceiving.setText("已拒绝");
            flag |= (FLAG_IS_FINE_BG | FLAG_RECEIVING);
        }else if(msgInviteState==11){
            tvReceiving.setText("约战已失效");
            flag |= (FLAG_IS_FINE_BG | FLAG_RECEIVING);
        }

        // Every view is set on every bind, which overwrites whatever a recycled row showed before.
        setVisible(tvReject, (flag & FLAG_ESCAPE) != 0);
        setVisible(tvSend, (flag & FLAG_SEND_COUNTDOWN) != 0);
        setVisible(tvAgain, (flag & FLAG_ORDERGANT_GAME) != 0);
        setVisible(tvReceiving, (flag & FLAG_RECEIVING) != 0);
        setVisible(tvAccept, (flag & FLAG_ACCEPT) != 0);
        setVisible(fineBG, (flag & FLAG_IS_FINE_BG) != 0);
        setVisible(avatar, (flag & FLAG_ORDERGANT_GAME) != 0);
        setVisible(orderantGameBg, (flag & FLAG_ORDERGANT_GAME) != 0);
        setVisible(tvTime, (flag & FLAG_RECEIVE_COUNTDOWN) != 0);
        setVisible(gameStatus, (flag & FLAG_ORDERGANT_GAME) != 0);
    }

    /**
     * Hidden views use GONE rather than INVISIBLE, so they take up no space.
     */
    private void setVisible(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

}
