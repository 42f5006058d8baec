/*
 * Renders duet-invite chat messages. Each bind parses the message with Gson into ChatSegueData:
 * type 0 uses segue_info and its lead sound, and any other type uses fo_info and its follow sound.
 * The play button passes that sound URL to ChatFragment.playSecondSong, and its icon reflects
 * whether the fragment's playing path matches. Only type 0 shows an action button: incoming
 * invites get a join action through SegueInviteAction, and outgoing ones open the friend list to
 * invite others.
 */
package com.zaltatro.android.app.msgchat.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zaltatro.android.app.chat.ChatSegueData;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.chatui.delegate.ChatItemDelegate;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.ShareFriendListFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.delegate.MsgItemDelegate;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.ktv.android.common.helper.KtvEnterInitUtil;

import java.util.Collections;

/**
 * 对唱邀请 代理
 */

public class SegueInviteDelegate extends ChatItemDelegate<ChatMsgEntityForUI> {


    /**
     * Package-visible so SegueInviteAction can read the host fragment.
     */
    AbsBaseFragment fragment;

    public SegueInviteDelegate(AbsBaseFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
        this.fragment = fragment;
    }


    @Override
    public View createItemView(LayoutInflater inflater, ChatMsgEntityForUI data) {
        // Builds the shared message view, fills its content container with the invite layout, and
        // clears that container's background.
        View view = createMsgView(inflater, (MsgEntityBaseForUI) data);
        inflater.inflate(R.layout.ez, (ViewGroup) view.findViewById(R.id.b2d));
        view.findViewById(R.id.b2d).setBackground(null);
        return view;
    }

    @Override
    public MsgItemDelegate.ViewHolder createViewHolder(View viewContent) {
        SegueViewHolder holder = (SegueViewHolder) viewContent.getTag();
        if (holder == null) {
            holder = new SegueViewHolder(viewContent);
            // Only a long-click listener is attached to the content; taps are handled by the play
            // and action buttons set in bindView.
            holder.contentView.setOnLongClickListener(longClickListener);
            viewContent.setTag(holder);
        }

        return holder;
    }

    @Override
    public void bindView(MsgItemDelegate.ViewHolder viewHolder, ChatMsgEntityForUI data, int position) {
        super.bindView(viewHolder, data, position);
        final SegueViewHolder holder = (SegueViewHolder) viewHolder;
        final ChatMsgEntityForUI msg = data;
        holder.contentView.setTag(tagKey, msg);

        // Parsed on every bind; the listeners below capture this object.
        final ChatSegueData data2 = (new Gson()).fromJson(data.message, ChatSegueData.class);

        // The flag is inverted before it reaches the adapter: an incoming message passes false.
        loadAvatar(holder.avatarView, msg.isOtherSender());

        holder.alertText.setText(data2.alert);

        // Loads the cover of the info matching the type; when that info is null, the bundled
        // drawable is loaded, which is also the placeholder.
        com.bumptech.glide.Glide.with(holder.coverImage.getContext())
                .load((data2.type == 0) ? (data2.segue_info == null ? Integer.valueOf(R.drawable.db6) : data2.segue_info.song_cover) : (data2.fo_info == null ? Integer.valueOf(R.drawable.db6) : data2.fo_info.song_cover))
                .placeholder(R.drawable.db6)
                .dontAnimate()
                .into(holder.coverImage);

        // For example, type 1 with fo_info null gives "", while type 0 with segue_info present
        // gives its lead sound URL.
        final String url = (data2.type == 0) ? (data2.segue_info == null ? "" : data2.segue_info.lead_merge_sound_url) : (data2.fo_info == null ? "" : data2.fo_info.follow_merge_sound_url);

        if (fragment instanceof ChatFragment) {
            boolean isPlaying = true;
            ChatFragment chatFragment = (ChatFragment) fragment;
            // TextUtils.equals treats two nulls as equal, but "" and null as different, so an
            // empty URL counts as playing only if the playing path is also "".
            if (TextUtils.equals(chatFragment.getPlayingPath(), url)) {
            } else
                isPlaying = false;

            // The icon is updated only under a ChatFragment; otherwise a recycled row keeps its
            // previous icon.
            holder.playButton.setImageResource(isPlaying ? R.drawable.bhf : R.drawable.bhg);
        }

        // A new listener replaces the old one on each bind, so the button always plays the URL of
        // the row's current message.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            public void onPlayClick(View v) {
                if (fragment instanceof ChatFragment) {
                    ChatFragment chatFragment = (ChatFragment) fragment;
                    chatFragment.playSecondSong(url);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {}
                onPlayClick(v);
            }
        });

        if (data2.type == 0) {
            holder.actionText.setVisibility(View.VISIBLE);
            if (msg.isOtherSender()) {
                // KTV initialization is started during bind for each incoming type 0 invite,
                // before the user taps join.
                KtvEnterInitUtil.initKtv(holder.actionText.getContext());
                holder.actionText.setText("我要接唱");
                holder.actionText.setOnClickListener(new View.OnClickListener() {
                    public void onJoinClick(View v) {
                        // The action receives an empty list; the invite data comes from data2.
                        new SegueInviteAction(SegueInviteDelegate.this, data2).onAction(Collections.<String>emptyList());
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().collectClick(v);
                        } catch (Throwable e) {}
                        onJoinClick(v);
                    }
                });

            } else {
                holder.actionText.setText("继续邀请");

                holder.actionText.setOnClickListener(new View.OnClickListener() {
                    public void onInviteClick(View v) {
                        StatisticsReporter.report(EasyTraceEvent.CLICK_SEGUE_CONTINUE_INVITE);
                        Bundle bundle = new Bundle();
                        // Opens the friend list in share type 6 with multiple selection, carrying
                        // the parsed invite as "segue".
                        bundle.putInt("shareType", 6);
                        bundle.putParcelable("segue", data2);
                        bundle.putBoolean("multiMode", true);
                        FragmentLauncher.startFragment(ShareFriendListFragment.class, bundle);
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().collectClick(v);
                        } catch (Throwable e) {}
                        onInviteClick(v);
                    }
                });
            }
        } else {
            holder.actionText.setVisibility(View.GONE);
        }
    }


    /**
     * An OutOfMemoryError from the adapter's avatar handling is caught and printed, so the rest of
     * the bind continues.
     */
    private void loadAvatar(ImageView iv, boolean isIncoming) {
        try {
            adapter.onImageState(iv, !isIncoming);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private static class SegueViewHolder extends ChatItemDelegate.ChatViewHolder {
        ImageView coverImage, playButton;
        TextView alertText, actionText;

        public SegueViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.f4_);
            alertText = itemView.findViewById(R.id.f4b);
            actionText = itemView.findViewById(R.id.f4c);
            playButton = itemView.findViewById(R.id.f4a);
        }
    }

}
