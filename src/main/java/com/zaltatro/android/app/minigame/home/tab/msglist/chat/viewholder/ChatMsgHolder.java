/*
 * Binds an invite message row: a badge and KGSexImageView chosen from the invite state, the invite
 * text, and a block with name, avatar and a follow button shown only while the invite is
 * unaccepted. A nested list of games sends a new battle invite when one is tapped. Tapping the
 * avatar opens a profile, and tapping the content posts a ChatRefreshEvent on the default
 * EventBus. A long press opens the shared menu with type 1. Listeners are set again on each bind
 * because the holder is recycled.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.utils.UserProfileOpener;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgListManager;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.event.ChatRefreshEvent;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatInviteInfo;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgSender;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.widget.invite.AppInviteAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.KGSexImageView;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class ChatMsgHolder extends BaseMsgHolder<ChatInviteInfo> {

    private View contentView;
    private ViewGroup giftLayout;
    private ImageView avatarView;
    private KGSexImageView sexView;
    private View sexBadge;
    private TextView nameView;
    private TextView contentText;
    private View sendGiftButton;
    private RecyclerView itemsList;
    private AppInviteAdapter adapter;


    public ChatMsgHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.kw9);
        giftLayout = itemView.findViewById(R.id.kvy);
        avatarView = itemView.findViewById(R.id.kw0);
        sexView = itemView.findViewById(R.id.kw2);
        sexBadge = itemView.findViewById(R.id.kw1);
        nameView = itemView.findViewById(R.id.kw4);
        contentText = itemView.findViewById(R.id.kw5);
        sendGiftButton = itemView.findViewById(R.id.kw3);
        itemsList = itemView.findViewById(R.id.kw8);
    }

    @Override
    public void bindMsg(final String msgId, final long systemTime, final ChatInviteInfo info) {
        // Each wrapped listener first logs through DataCollector, ignoring any failure, and then
        // runs its handler.
        contentView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                EventBus.getDefault().post(new ChatRefreshEvent());
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        sexView.setGenderManColor("#ffffff");
        sexView.setGenderWomanColor("#ffffff");

        // Every branch sets both the badge and setSex, so a recycled row never keeps the previous
        // row's badge or sex value.
        if (info.getInviteState() == 1) {
            sexBadge.setVisibility(View.VISIBLE);
            sexBadge.setBackgroundResource(R.drawable.aaq);
            sexView.setSex(1);
        } else if (info.getInviteState() == 2) {
            sexBadge.setVisibility(View.VISIBLE);
            sexBadge.setBackgroundResource(R.drawable.aar);
            sexView.setSex(0);
        } else {
            sexView.setSex(2);
            sexBadge.setVisibility(View.GONE);
        }
        contentText.setText(info.getInviteId());

        // Name, avatar image and follow listener are refreshed only for unaccepted invites;
        // accepted ones hide the whole block instead.
        giftLayout.setVisibility(info.isAccepted() ? View.GONE : View.VISIBLE);
        if (!info.isAccepted()) {
            nameView.setText(info.getNickName());
            Glide.with(itemView.getContext())
                    .load(info.getAvatarUrl())
                    .placeholder(R.drawable.eo6)
                    .into(avatarView);

            sendGiftButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    // Follows the manager's current target uid, not a uid taken from this message.
                    ChatMsgListManager.getInstance().follow(itemView.getContext(), ChatMsgListManager.getInstance().getTargetUid());
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

        }

        // A new adapter is created and attached on each bind, so game rows never carry over from a
        // recycled holder. The layout manager is also set anew below.
        adapter = new AppInviteAdapter();
        itemsList.setAdapter(adapter);
        adapter.setApps(info.getAppList());
        adapter.notifyDataSetChanged();
        adapter.setListener(new AppInviteAdapter.AppInviteHolder.OnAppClickListener() {
            @Override
            public void onAppClick(AppItem appItem) {
                // Uses the same code 10 and type 1 as the presenter's invite paths, with a new
                // 32-character id on each tap.
                ChatMsgSender.sendBattleInvite(10,
                        ChatMsgSender.buildInviteJson(ChatMsgListManager.getInstance().getGson(), 1, appItem, UUID.randomUUID().toString().replaceAll("-", "")));
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                UserProfileOpener.open(info.getGameName(), info.getNickName(), info.getAvatarUrl());
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        itemsList.setLayoutManager(new LinearLayoutManager(itemsList.getContext()));

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean handleLongClick(View v) {
                // Type 1 with empty content sends the menu's copy choice to reportUnexpected,
                // while delete removes this msgId. Returning true consumes the long press so no
                // click follows.
                menuShower.showMenu(itemView, 1, msgId, "");
                return true;
            }

            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().trackLongClick(v);
                } catch (Throwable e) {
                }
                return handleLongClick(v);
            }
        });
    }
}
