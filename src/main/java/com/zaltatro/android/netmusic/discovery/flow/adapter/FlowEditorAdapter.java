/*
 * Binds rows of a related-list screen, where each row shows a BannerPlayInfo as a title, a
 * subtitle, a badge, an avatar image and a follow button. getItemView reuses row views through a
 * holder and looks up the row's user in userMap by the info's timestamp. bindFollowState turns
 * that lookup into the button's visibility, followed state and tag. The shared click listener on
 * the button can read the tag to tell which row it belongs to.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerPlayInfo;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.relativelist.adapter.RelativeListAdapter;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.userCenter.RoomUser;

/**
 * 发现-流-编辑
 */
public class FlowEditorAdapter extends RelativeListAdapter {

    /**
     * Times each row bind, from start() to logTotalCost.
     */
    private TimeCostMonitor logger;

    public FlowEditorAdapter() {
        super();
        logger = new TimeCostMonitor("FlowEditorAdapter");
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, boolean showDivider) {
        logger.start();
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ahm, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.hf5);
            holder.badgeView = (ImageView) convertView.findViewById(R.id.h14);
            holder.titleView = (TextView) convertView.findViewById(R.id.hf8);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.hf9);
            holder.followButton = (FollowTextView) convertView.findViewById(R.id.hf6);
            holder.dividerView = convertView.findViewById(R.id.hf_);
            // The listener is attached once, when the row view is created; later binds change only
            // the tag it can read.
            holder.followButton.setOnClickListener(clickListener);
            // The holder is stored under the key R.id.hf4 because the plain tag is later set to
            // the row's timestamp.
            convertView.setTag(R.id.hf4, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.hf4);
        }

        // The cast assumes each item's data is a BannerPlayInfo.
        BannerPlayInfo playInfo = (BannerPlayInfo) items.get(position).getData();
        // A user present in userMap under this timestamp means the row shows as followed.
        RoomUser ru = userMap.get(playInfo.getTimestamp());

        // Empty text hides the view with GONE, so it takes no space.
        holder.titleView.setVisibility(!TextUtils.isEmpty(playInfo.getTitle()) ? View.VISIBLE : View.GONE);
        holder.subtitleView.setVisibility(!TextUtils.isEmpty(playInfo.getSubtitleText()) ? View.VISIBLE : View.GONE);
        holder.titleView.setText(playInfo.getTitle());
        holder.subtitleView.setText(playInfo.getSubtitleText());
        // The badge shows only when getPosition() is 3.
        holder.badgeView.setVisibility(playInfo.getPosition() == 3 ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the divider's space, so rows have the same height with or without it.
        holder.dividerView.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
        this.bindFollowState(holder, ru, playInfo, items.get(position));
        // The timestamp as a Long becomes the plain tag, which code holding only the row view can
        // read.
        convertView.setTag(Long.valueOf(playInfo.getTimestamp()));
        // The avatar is loaded from the value of getSubtitle(), with c82 shown while it loads.
        Glide.with(holder.avatarView.getContext())
                .load(playInfo.getSubtitle())
                .placeholder(R.drawable.c82)
                .into(holder.avatarView);
        logger.logTotalCost("getContentView:" + position);
        return convertView;
    }

    private void bindFollowState(ViewHolder holder, RoomUser roomUser, BannerPlayInfo playInfo, MasterListItem masterUser) {
        // The row whose timestamp equals currentId gets no follow button.
        if (currentId == playInfo.getTimestamp()) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            // With no user the row shows as unfollowed and the tag carries the list item for the
            // click listener; a followed row sets the tag to null.
            if (roomUser == null) {
                holder.followButton.setTag(masterUser);
                holder.followButton.setFollowed(false);
                holder.followButton.setVisibility(View.VISIBLE);
            } else {
                holder.followButton.setTag(null);
                holder.followButton.setFollowed(true);
                holder.followButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void release() {

    }

    /**
     * Holds the child views found once per row view, so rebinding skips findViewById.
     */
    class ViewHolder {
        ImageView avatarView;
        ImageView badgeView;
        TextView titleView;
        TextView subtitleView;
        FollowTextView followButton;
        View dividerView;
    }
}
