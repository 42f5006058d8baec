/*
 * Shows a post-guide card whose inner vertical list gets a one-row list built from a KnowMoreItem,
 * with a circle entry and an editor entry that has a follow button. Both bindData and bindItem
 * call bindFollowList, which runs the base bind, sets the title and gives FollowAdapter a
 * one-element list. The adapter inflates FollowItemViewHolder rows and binds them through
 * bindFollowItem. Each row stores data in view tags while binding, and the shared click listeners
 * read those tags back, so a tag must be set before its view can act. Follow and unfollow requests
 * go to the base class's listener, and clicks are logged to the statistics helper.
 */
package com.zaltatro.android.mymusic.playlist.postguide.holder;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.mymusic.playlist.postguide.helper.PostGuideStatistics;
import com.zaltatro.android.mymusic.playlist.postguide.entity.KnowMoreItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.DynamicCircleItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.TalentInfo;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class FollowListViewHolder extends PostGuideViewHolder {
    /**
     * Created once in initViews and kept for the holder's lifetime; later binds only swap the
     * adapter's data.
     */
    private LinearLayoutManager layoutManager;
    private FollowAdapter adapter;

    /**
     * Casts without a check, so obj must be a KnowMoreItem or this throws ClassCastException; a
     * null obj passes the cast and is handled in bindFollowList.
     */
    @Override
    public void bindData(Object obj, int pos) {
        KnowMoreItem item = (KnowMoreItem) obj;
        bindFollowList(item, pos);
    }

    /**
     * Same path as bindData, for callers that already hold a PostGuideItem.
     */
    @Override
    public void bindItem(PostGuideItem item, int pos) {
        KnowMoreItem followListItem = (KnowMoreItem) item;
        bindFollowList(followListItem, pos);
    }

    /**
     * The listener fields further down are assigned right after the super constructor returns, so
     * they exist before initViews runs and before any row holder reads them.
     */
    public FollowListViewHolder(View itemView, DelegateFragment fragment, FollowListener listener, String sourceTag) {
        super(itemView, fragment, listener, sourceTag);

        setActionVisible(false);

        initViews();
    }

    private void initViews() {
        // A default LinearLayoutManager lays rows out vertically.
        layoutManager = new LinearLayoutManager(context);
        adapter = new FollowAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Calls super.bindItem rather than this.bindItem, because the override here delegates back to
     * this method and would recurse. A null item still reaches the base bind, then returns with
     * the title and list left as they were.
     */
    public void bindFollowList(KnowMoreItem item, int pos) {
        super.bindItem(item, pos);

        if (item == null) {
            return;
        }

        setSubtitleVisible(false);

        // This reads this.mItem rather than the parameter, so the base bind above must run first.
        titleView.setText(((KnowMoreItem) this.mItem).getTitle());

        // Wraps the whole item as the adapter's only entry, so the list shows one row that reads
        // both item.circle and item.manager; notifyDataSetChanged redraws that row after each
        // rebind.
        if (adapter != null) {
            List<KnowMoreItem> items = new ArrayList<>();
            items.add(item);

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private class FollowAdapter extends PostGuideAdapter {
        @Override
        public void bindItemView(RecyclerView.ViewHolder holder, int pos) {
            bindFollowHolder((FollowItemViewHolder) holder, pos);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return createFollowHolder(parent, viewType);
        }

        public FollowItemViewHolder createFollowHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, because RecyclerView attaches the row
            // itself.
            View view = inflater.inflate(R.layout.b3i, parent, false);
            return new FollowItemViewHolder(view);
        }

        public void bindFollowHolder(FollowItemViewHolder holder, int pos) {
            if (holder != null) {
                // The cast holds because the only setItems call in this file passes KnowMoreItem
                // objects.
                KnowMoreItem followListItem = (KnowMoreItem) getItem(pos);
                holder.bindFollowItem(followListItem);
            }
        }
    }

    /**
     * Views are looked up and click listeners attached once per row holder, so each bind only
     * updates tags, images, texts and visibility.
     */
    private class FollowItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout userLayout;
        private LinearLayout groupLayout;

        private FrameLayout groupContainer;
        private FrameLayout userContainer;

        private View groupBg;
        private View userBg;
        private KGCornerImageView groupCover;
        private TextView groupName;
        private CircleImageView userAvatar;
        private TextView userName;
        private FollowTextView followButton;

        public FollowItemViewHolder(View itemView) {
            super(itemView);

            userLayout = (LinearLayout) findView(itemView, R.id.ivo);
            groupLayout = (LinearLayout) findView(itemView, R.id.ivu);

            groupContainer = (FrameLayout) findView(itemView, R.id.ivp);
            userContainer = (FrameLayout) findView(itemView, R.id.ivv);

            groupBg = findView(itemView, R.id.ivq);
            userBg = findView(itemView, R.id.ivw);
            groupCover = (KGCornerImageView) findView(itemView, R.id.iuc);
            groupName = (TextView) findView(itemView, R.id.ivr);
            userAvatar = (CircleImageView) findView(itemView, R.id.iue);
            userName = (TextView) findView(itemView, R.id.ern);
            followButton = (FollowTextView) findView(itemView, R.id.h75);

            // Each listener acts on a tag written in bindFollowItem: the group container carries
            // the circle groupId, the user container the manager's user id, and the follow button
            // the whole item.
            groupContainer.setOnClickListener(circleClickListener);
            userContainer.setOnClickListener(visitClickListener);

            followButton.setOnClickListener(followClickListener);
        }

        private void bindFollowItem(KnowMoreItem item) {
            if (item == null) {
                return;
            }

            // Set even when manager is null; the follow listener then returns early on the null
            // manager.
            followButton.setTag(item);

            if (item.circle != null) {
                groupContainer.setTag(item.circle.groupId);
            }

            if (item.manager != null) {
                userContainer.setTag(item.manager.getUserId());
            }

            // One drawable is tinted and shared by both backgrounds. The filter colour is the
            // skin's secondary text colour with alpha 0.06, so the backgrounds follow the current
            // skin.
            Drawable drawable = context.getResources().getDrawable(R.drawable.f8z);
            int color = SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 0.06f);
            SkinManager2.getInstance();
            drawable.setColorFilter(SkinManager2.getColorFilter(color));
            groupBg.setBackgroundDrawable(drawable);
            userBg.setBackgroundDrawable(drawable);

            // Each of the two layouts is shown or hidden by whether item.circle or item.manager is
            // present, and each branch fills its views only when its object exists.
            if (item.circle == null) {
                userLayout.setVisibility(View.GONE);
            } else {
                userLayout.setVisibility(View.VISIBLE);
                DynamicCircleItem circle = item.circle;
                String name = circle.groupName;
                groupName.setText(name);

                // Decodes the group cover at a 75dp square and shows the default icon while
                // loading or on failure; Glide.with(fragment) ties the load to the fragment's
                // lifecycle.
                com.bumptech.glide.Glide.with(fragment)
                        .load(circle.groupCover)
                        .asBitmap()
                        .override(DisplayUtils.dip2px(75.0f), DisplayUtils.dip2px(75.0f))
                        .error(com.zaltatro.common.R.drawable.kg_playlist_postguide_qrcode_default_icon)
                        .placeholder(com.zaltatro.common.R.drawable.kg_playlist_postguide_qrcode_default_icon)
                        .into(groupCover);
            }

            if (item.manager == null) {
                groupLayout.setVisibility(View.GONE);
            } else {
                groupLayout.setVisibility(View.VISIBLE);
                TalentInfo talentInfo = item.manager;
                String icon = talentInfo.getAvatarUrl();
                com.bumptech.glide.Glide.with(fragment)
                        .load(icon)
                        .asBitmap()
                        .error(R.drawable.c82)
                        .placeholder(R.drawable.c82)
                        .into(userAvatar);

                String followName = talentInfo.getNickname();
                // A null or empty nickname hides the name view instead of showing blank text.
                if (TextUtils.isEmpty(followName)) {
                    userName.setVisibility(View.GONE);
                } else {
                    userName.setText(followName);
                    userName.setVisibility(View.VISIBLE);
                }

                // Only isFollow() == 1 counts as followed; any other value shows the button as not
                // followed.
                followButton.setFollowed(talentInfo.isFollow() == 1, false);
            }
        }
    }

    private View.OnClickListener followClickListener = new View.OnClickListener() {
        // Picks the request from the button's current state: a followed button sends onUnfollow
        // and any other state sends onFollow. This listener does not change the button state; it
        // is set only at bind time in this file.
        public void viewOnClick(View view) {
            Object obj = view.getTag();
            if (obj instanceof KnowMoreItem && view instanceof FollowTextView) {
                TalentInfo talent = ((KnowMoreItem) obj).manager;
                if (talent == null) {
                    return;
                }

                FollowTextView button = (FollowTextView) view;
                long userId = talent.getUserId();

                // Stays empty when there is no listener, and the statistics call below still runs
                // with that empty label.
                String subTitle = "";
                if (listener != null) {
                    if (button.isFollowed()) {
                        subTitle = "取消关注小编";
                        // 当前已关注，取消关注
                        listener.onUnfollow(userId);
                    } else {
                        subTitle = "关注小编";
                        // 当前未关注，关注用户
                        listener.onFollow(userId);
                    }
                }

                PostGuideStatistics.trackPostSource(fragment, sourceTag, subTitle);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            viewOnClick(view);
        }
    };

    private View.OnClickListener visitClickListener = new View.OnClickListener() {
        public void viewOnClick(View view) {
            // Returns before navigating when the network check fails.
            if (!MusicStoreUtils.checkNetwork(fragment.getContext())) {
                return;
            }

            Object tag = view.getTag();
            // Only a Long tag opens the profile. Any other tag, including null, does nothing. The
            // value 40 is passed through to NavigationUtils as it stands.
            if (tag instanceof Long) {
                NavigationUtils.openUserProfile(fragment, (Long) tag, 40);

                PostGuideStatistics.trackPostSource(fragment, sourceTag, "访问小编个人空间");
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            viewOnClick(view);
        }
    };

    private View.OnClickListener circleClickListener = new View.OnClickListener() {
        public void viewOnClick(View view) {
            if (!MusicStoreUtils.checkNetwork(context)) {
                return;
            }

            Object tag = view.getTag();
            // Builds a DynamicCircle that carries only the group id from the tag and opens its
            // detail page, with null as the second argument.
            if (tag instanceof Long) {
                DynamicCircle circle = new DynamicCircle();
                circle.setId((Long) tag);
                MusicCircleUtils.openCircleDetail(circle, null);

                PostGuideStatistics.trackPostSource(fragment, sourceTag, "访问歌单达人圈子");
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            viewOnClick(view);
        }
    };

    private View.OnClickListener copyClickListener = new View.OnClickListener() {
        // Copies a non-empty string tag, trimmed, to the clipboard and shows a toast.
        public void viewOnClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof String && !TextUtils.isEmpty((String) tag)) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(((String) tag).trim());
                ToastUtils.show(context, "群号已复制");
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            viewOnClick(view);
        }
    };
}
