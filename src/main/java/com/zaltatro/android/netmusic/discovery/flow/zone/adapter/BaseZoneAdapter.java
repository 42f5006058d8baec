package com.zaltatro.android.netmusic.discovery.flow.zone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.flow.banner.FlowUserItem;
import com.zaltatro.android.netmusic.discovery.flow.core.item.RecAddressFollowItem;
import com.zaltatro.android.netmusic.discovery.flow.core.item.RecFollowListItem;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneItem;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a zone list, 4 to 10 by the item's favView (see {@link FlowZoneItem}): the feed
 * items (poster, text, cover, like and comment counts), the mark after the newest batch and the
 * users recommended to follow. Every view that can be tapped gets the one click listener, with
 * the row's item under R.id.h1n and its position under R.id.flow_item_position, as
 * BaseFlowClickListener reads them. The subclass holds the items and the follow state.
 */
public abstract class BaseZoneAdapter extends BaseAdapter {

    protected final View.OnClickListener clickListener;
    protected final RequestManager glideRequestManager;
    /** Whether the rows show the poster's follow button. */
    protected final boolean showFollow;
    /** Recommended users taken out of the follow rows (followed from the flow). */
    private final Set<Long> removedRecommendUsers = new HashSet<>();
    /** The row whose video plays in the list; -1 while none does. */
    protected int playingPosition = -1;
    private boolean orientationChanged = true;
    private int coverHeight;
    private int primaryTextColor;
    private int secondaryTextColor;

    public BaseZoneAdapter(View.OnClickListener clickListener, RequestManager glideRequestManager, boolean showFollow) {
        this.clickListener = clickListener;
        this.glideRequestManager = glideRequestManager;
        this.showFollow = showFollow;
    }

    /** Users followed from this list, whose follow button shows them followed. */
    public abstract List<Long> getUnfollowIds();

    /** Users the signed-in user follows. */
    public abstract List<Long> getFollowIds();

    public void updateSkin() {
        primaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
    }

    /** The screen turned: the covers are sized again from the screen's width. */
    public void setOrientationChanged(boolean orientationChanged) {
        this.orientationChanged = orientationChanged;
    }

    /** Stops showing a row as playing; true when one was, so the list is refreshed. */
    public boolean clearPlayingState() {
        boolean playing = playingPosition >= 0;
        playingPosition = -1;
        return playing;
    }

    /** The user was followed: the follow rows leave them out. */
    public void removeRecommendUser(long userId) {
        removedRecommendUsers.add(userId);
    }

    /** The user was unfollowed again: the follow rows show them again. */
    public void restoreRecommendUser(long userId) {
        removedRecommendUsers.remove(userId);
    }

    protected View createType4View(int position, View convertView, ViewGroup parent) {
        return createFeedRow(position, convertView, parent, FlowZoneItem.ROW_TEXT);
    }

    protected View createType5View(int position, View convertView, ViewGroup parent) {
        return createFeedRow(position, convertView, parent, FlowZoneItem.ROW_PICTURE);
    }

    protected View createType6View(int position, View convertView, ViewGroup parent) {
        return createFeedRow(position, convertView, parent, FlowZoneItem.ROW_VIDEO);
    }

    protected View createType7View(int position, View convertView, ViewGroup parent) {
        return createFeedRow(position, convertView, parent, FlowZoneItem.ROW_MUSIC);
    }

    protected View createType8View(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new View(parent.getContext());
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dip2px(parent.getContext(), 8.0F)));
        }
        convertView.setBackgroundColor(secondaryTextColor & 0x22FFFFFF);
        return convertView;
    }

    protected View createType9View(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        return createUserRow(convertView, parent, item instanceof RecFollowListItem
                ? ((RecFollowListItem) item).users : null);
    }

    protected View createType10View(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        return createUserRow(convertView, parent, item instanceof RecAddressFollowItem
                ? ((RecAddressFollowItem) item).users : null);
    }

    private View createUserRow(View convertView, ViewGroup parent, List<FlowUserItem> users) {
        Context context = parent.getContext();
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.removeAllViews();
        if (users != null) {
            for (FlowUserItem user : users) {
                if (removedRecommendUsers.contains(user.userId)) {
                    continue;
                }
                TextView name = new TextView(context);
                name.setText(user.userName);
                name.setTextColor(primaryTextColor);
                int padding = DisplayUtils.dip2px(context, 12.0F);
                name.setPadding(padding, padding / 2, padding, padding / 2);
                row.addView(name);
            }
        }
        return row;
    }

    /** The views of a feed row, kept as the row's tag. */
    private static class FeedHolder {
        ImageView avatar;
        TextView name;
        TextView follow;
        TextView content;
        ImageView cover;
        TextView like;
        TextView comment;
    }

    private View createFeedRow(int position, View convertView, ViewGroup parent, int row) {
        Context context = parent.getContext();
        if (orientationChanged || coverHeight == 0) {
            coverHeight = DisplayUtils.getScreenWidth(context) * 9 / 16;
            orientationChanged = false;
        }
        FeedHolder holder;
        if (convertView != null && convertView.getTag() instanceof FeedHolder) {
            holder = (FeedHolder) convertView.getTag();
        } else {
            convertView = inflateFeedRow(context, row);
            holder = (FeedHolder) convertView.getTag();
        }
        Object item = getItem(position);
        if (!(item instanceof BaseFlowBean)) {
            return convertView;
        }
        BaseFlowBean bean = (BaseFlowBean) item;
        holder.name.setText(bean.nickname);
        holder.name.setTextColor(primaryTextColor);
        holder.content.setText(bean.content);
        holder.content.setTextColor(primaryTextColor);
        holder.content.setVisibility(TextUtils.isEmpty(bean.content) ? View.GONE : View.VISIBLE);
        holder.like.setText(String.valueOf(bean.likeCount));
        holder.like.setSelected(bean.liked);
        holder.like.setTextColor(secondaryTextColor);
        holder.comment.setText(String.valueOf(bean.commentCount));
        holder.comment.setTextColor(secondaryTextColor);
        boolean followed = getFollowIds().contains(bean.userId);
        holder.follow.setVisibility(showFollow && (!followed || getUnfollowIds().contains(bean.userId))
                ? View.VISIBLE : View.GONE);
        holder.follow.setSelected(followed);
        if (glideRequestManager != null && !TextUtils.isEmpty(bean.avatar)) {
            glideRequestManager.load(bean.avatar).into(holder.avatar);
        } else {
            Glide.clear(holder.avatar);
            holder.avatar.setImageDrawable(null);
        }
        String cover = bean instanceof VideoBean ? ((VideoBean) bean).cover : bean.coverUrl;
        if (holder.cover != null) {
            holder.cover.getLayoutParams().height = coverHeight;
            holder.cover.setVisibility(TextUtils.isEmpty(cover) ? View.GONE : View.VISIBLE);
            if (glideRequestManager != null && !TextUtils.isEmpty(cover)) {
                glideRequestManager.load(cover).into(holder.cover);
            }
        }
        View[] tapped = {convertView, holder.avatar, holder.name, holder.follow, holder.content, holder.cover,
                holder.like, holder.comment};
        for (View v : tapped) {
            if (v != null) {
                v.setTag(R.id.h1n, bean);
                v.setTag(R.id.flow_item_position, position);
                v.setOnClickListener(clickListener);
            }
        }
        return convertView;
    }

    private View inflateFeedRow(Context context, int row) {
        int padding = DisplayUtils.dip2px(context, 12.0F);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        FeedHolder holder = new FeedHolder();

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        int avatarSize = DisplayUtils.dip2px(context, 36.0F);
        holder.avatar = new ImageView(context);
        holder.avatar.setId(R.id.h1y);
        top.addView(holder.avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        holder.name = new TextView(context);
        holder.name.setId(R.id.gyi);
        holder.name.setPadding(padding, 0, padding, 0);
        top.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        holder.follow = new TextView(context);
        holder.follow.setId(com.zaltatro.common.R.id.kg_flow_follow);
        holder.follow.setText("+");
        top.addView(holder.follow);
        root.addView(top);

        holder.content = new TextView(context);
        holder.content.setId(R.id.h1t);
        holder.content.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(holder.content);

        if (row != FlowZoneItem.ROW_TEXT) {
            holder.cover = new ImageView(context);
            holder.cover.setId(row == FlowZoneItem.ROW_VIDEO ? R.id.hfw : R.id.h1p);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(holder.cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, coverHeight));
        }

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        holder.like = new TextView(context);
        holder.like.setId(R.id.dz0);
        bottom.addView(holder.like, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        holder.comment = new TextView(context);
        holder.comment.setId(R.id.h1v);
        bottom.addView(holder.comment, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        root.addView(bottom);
        root.setTag(holder);
        return root;
    }
}
