/*
 * Shows a guide section of recommended creators as one horizontally scrolling row of cards, each
 * with avatar, name, tag text, fan count and a follow button. Card width and height come from
 * computeItemSize, which the base constructor calls before this class's constructor body runs, so
 * it relies only on base inset fields. Binding a TalentPlaylistItem fills the subtitle and title
 * and copies its talents into CreatorAdapter. Each card and its follow button carry the TalentInfo
 * as a tag. Card taps open the creator's playlist page and follow taps go to the FollowListener
 * given at construction; both report a statistic with the card's 1-based position.
 */
package com.zaltatro.android.mymusic.playlist.postguide.holder;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.postguide.decoration.ItemSpacingDecoration;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.TalentPlaylistItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.TalentInfo;
import com.zaltatro.android.mymusic.playlist.postguide.helper.PostGuideStatistics;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.SpecialMasterFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;

public class CreatorListViewHolder extends PostGuideViewHolder {

    private CreatorAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * The listener may be null; follow taps are then only reported, not acted on.
     */
    public CreatorListViewHolder(View itemView,
                                 DelegateFragment fragment,
                                 FollowListener listener,
                                 String sourceTag) {
        super(itemView, fragment, listener, sourceTag);
        setActionVisible(true);
        initViews();
    }

    private void initViews() {
        // Horizontal orientation lays the creator cards out as one scrolling row rather than a
        // stack.
        this.layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        this.adapter = new CreatorAdapter();
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        params.topMargin = DisplayUtils.dp2px(21.0f);
        recyclerView.setLayoutParams(params);
        // dividerSize of left padding and 7dp on the right keep the first and last cards off the
        // list edges.
        recyclerView.setPadding(dividerSize, 0, DisplayUtils.dp2px(7.0f), 0);
    }

    @Override
    protected ItemSpacingDecoration createItemDecoration() {
        // Puts dividerSize between cards instead of the base itemSpacing.
        return new ItemSpacingDecoration(dividerSize, 0, 0, 0)
                .setFirstTop(0);
    }

    @Override
    protected void computeItemSize() {
        // Three cards are fitted to the screen width after the left and right insets and three
        // divider gaps. For a 1080px screen where dp2px gives 33, 3 and 30, the width is (1080 -
        // 33 - 9 - 30) / 3 = 336 and the height is 330 * 336 / 224 = 495.
        int parentWidth = DisplayUtils.getScreenWidth(context) - leftInset - dividerSize * 3 - rightInset;
        this.itemWidth = parentWidth / 3;
        this.itemHeight = 330 * itemWidth / 224;
    }

    @Override
    public void bindData(Object obj, int position) {
        bindRecommendGroup((TalentPlaylistItem) obj, position);
    }

    @Override
    public void bindItem(PostGuideItem item, int position) {
        bindRecommendGroup((TalentPlaylistItem) item, position);
    }

    /**
     * As in the base flow, mItem is set before the null check, so a null group leaves the previous
     * creators in the adapter.
     */
    public void bindRecommendGroup(TalentPlaylistItem group, int position) {
        super.bindItem(group, position);
        if (group == null) {
            return;
        }
        // A non-empty message is shown as the subtitle; otherwise the subtitle is hidden so an old
        // message does not linger on a reused holder.
        if (!TextUtils.isEmpty(((TalentPlaylistItem) mItem).message)) {
            setSubtitleVisible(true);
            subtitleView.setText(((TalentPlaylistItem) mItem).message);
        } else {
            setSubtitleVisible(false);
        }
        titleView.setText(((TalentPlaylistItem) mItem).getTitle());
        if (adapter != null) {
            adapter.setItems(((TalentPlaylistItem) mItem).talents);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the creator listing page with a recommended tag preselected by title and id, then
     * reports the tap; unlike the article section there is no availability check.
     */
    @Override
    protected void onActionClick(View v) {
        super.onActionClick(v);
        Bundle args = new Bundle();
        args.putBoolean("default_select_recommend_tag", true);
        args.putString("KEY_DEFAULT_SELECTED_TAG_TITLE", "歌单指导");
        args.putInt("KEY_DEFAULT_SELECTED_TAG_ID", 43);
        fragment.startFragment(SpecialMasterFragment.class, args);

        PostGuideStatistics.trackPostStep(fragment, sourceTag, "推荐达人", "查看更多");
    }

    /**
     * Card tap handler; tracking failures are swallowed so the page still opens.
     */
    private View.OnClickListener creatorClickListener = new View.OnClickListener() {
        public void onCreatorClick(View v) {
            if (v.getTag() instanceof TalentInfo) {
                TalentInfo talentInfo = (TalentInfo) v.getTag();
                // The creator's name is written into the host fragment's own arguments before
                // navigating, and it stays there afterwards.
                fragment.getArguments().putString("key_custom_identifier", talentInfo.getName());
                NavigationUtils.openSpecialMasterPlaylist(fragment, talentInfo, 40);
                // approveStatus was overwritten with the card's position in bindData, so the value
                // sent here is the 1-based position, not an approval state.
                PostGuideStatistics.trackPostActionWithId(fragment, sourceTag, "访问歌单创作者页",
                        talentInfo.getUserId(), talentInfo.getApproveStatus() + 1);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            onCreatorClick(v);
        }
    };

    /**
     * The button's current followed state decides the direction: a followed button requests
     * unfollow, otherwise follow. This handler does not change the button itself.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        public void onFollowClick(View v) {
            if (v.getTag() instanceof TalentInfo && v instanceof FollowTextView) {
                TalentInfo talentInfo = (TalentInfo) v.getTag();
                FollowTextView textView = (FollowTextView) v;
                long uid = talentInfo.getUserId();
                String action = "点击关注";
                // Without a listener no request is made and the default action label is reported.
                if (listener != null) {
                    if (textView.isFollowed()) {
                        listener.onUnfollow(uid);
                        action = "取消关注";
                    } else {
                        listener.onFollow(uid);
                        action = "关注";
                    }
                }
                PostGuideStatistics.trackPostActionWithId(fragment, sourceTag,
                        action, uid, talentInfo.getApproveStatus() + 1);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            onFollowClick(v);
        }
    };


    /**
     * Inner class so it can use the holder's inflater and click listeners; getItem returns null
     * for positions outside the list.
     */
    private class CreatorAdapter extends PostGuideAdapter<TalentInfo, CreatorViewHolder> {

        @Override
        public CreatorViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return createCreatorHolder(parent, viewType);
        }

        @Override
        public void bindItemView(CreatorViewHolder h, int position) {
            bindCreator(h, position);
        }

        public CreatorViewHolder createCreatorHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.b3l, parent, false);
            return new CreatorViewHolder(view);
        }

        public void bindCreator(CreatorViewHolder vh, int position) {
            if (vh != null) {
                TalentInfo talentInfo = getItem(position);
                vh.bindData(talentInfo, position);
            }
        }
    }

    private final class CreatorViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatarView;
        private TextView nameView;
        private TextView fansCountView;
        private TextView descriptionView;
        private FollowTextView followView;
        private View dividerView;

        /**
         * Both click listeners are field initializers of the outer holder, assigned before the
         * adapter creates any card, so they are non-null here.
         */
        public CreatorViewHolder(View itemView) {
            super(itemView);

            this.dividerView = findView(itemView, R.id.h4);
            this.avatarView = (CircleImageView) findView(itemView, R.id.iue);
            this.nameView = (TextView) findView(itemView, R.id.ern);
            this.fansCountView = (TextView) findView(itemView, R.id.iw1);
            this.descriptionView = (TextView) findView(itemView, R.id.iw2);
            this.followView = (FollowTextView) findView(itemView, R.id.h75);

            itemView.setOnClickListener(creatorClickListener);
            followView.setOnClickListener(followClickListener);
        }

        private void bindData(TalentInfo talentInfo, int position) {
            if (talentInfo == null) {
                return;
            }
            // Reuses approveStatus to hold the card position for the statistics calls. The
            // TalentInfo is then tagged on both the card and the follow button so either click
            // handler can read it.
            talentInfo.setApproveStatus(position);
            this.itemView.setTag(talentInfo);
            followView.setTag(talentInfo);

            // The divider is tinted with the skin's secondary text colour at 6% alpha. This is
            // redone on every bind, so each card picks up the skin colour current at that moment.
            Drawable divider = context.getResources().getDrawable(R.drawable.f8z);
            int color = SkinColorUtils.adjustAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 0.06f);
            SkinManager2.getInstance();
            divider.setColorFilter(SkinManager2.getColorFilter(color));
            dividerView.setBackgroundDrawable(divider);

            RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            int padding = 0;
            // The first card is widened by 6dp and padded left by the same amount, so its content
            // keeps itemWidth while the row gains a leading gap.
            if (position == 0) {
                padding = DisplayUtils.dp2px(6.0f);
                itemParams.width = itemWidth + padding;
                itemView.setPadding(padding, 0, 0, 0);
            } else {
                itemParams.width = itemWidth;
                itemView.setPadding(0, 0, 0, 0);
            }
            // Every card gets the same height, taken from computeItemSize.
            itemParams.height = itemHeight;
            itemView.setLayoutParams(itemParams);

            String avatar = talentInfo.getAvatarUrl();
            Glide.with(fragment).load(avatar).asBitmap()
                    .error(R.drawable.c82).placeholder(R.drawable.c82).into(avatarView);

            String name = talentInfo.getName();
            if (TextUtils.isEmpty(name)) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setText(name);
                nameView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(talentInfo.getUserTagText())) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(talentInfo.getUserTagText());
                descriptionView.setVisibility(View.VISIBLE);
            }

            // Zero or negative fan totals hide the count.
            if (talentInfo.getFansTotal() <= 0L) {
                fansCountView.setVisibility(View.GONE);
            } else {
                fansCountView.setText("粉丝：" + CountTextFormatter.formatCountWithSuffix(
                        (int) Math.max(talentInfo.getFansTotal(), 0L), true));
                fansCountView.setVisibility(View.VISIBLE);
            }

            // Only a value of 1 counts as followed.
            followView.setFollowed(talentInfo.isFollow() == 1, false);
        }
    }

}
