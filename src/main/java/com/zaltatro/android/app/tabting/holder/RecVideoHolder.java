/*
 * Binds one live-video card in the list. The card's size is derived from the screen width, and the
 * card is recomputed whenever the fragment stack changes. bind stores the row item and the video,
 * loads the cover through Glide, and fills the tag, label, nickname and level icon. It also paints
 * the label background with rounded bottom corners. A click opens the video within the shared
 * video list and sends tracking, but only after bind has supplied both a video and an item.
 */
package com.zaltatro.android.app.tabting.holder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.tabting.daily.presenter.CardNavigator;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.x.view.KGCoverShadowView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.uiframe.FragmentStackManager;
import com.zaltatro.common.base.uiframe.FragmentStackView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.FrameAnimationView;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;
import com.zaltatro.fanxing.util.LevelUtil;

import java.util.List;

/**
 * 直播卡片样式
 */
public class RecVideoHolder extends KGRecyclerView.ViewHolder {

    private KGCoverShadowView coverView;
    private TextView tagView;
    private LinearLayout tagContainer;
    private TextView labelView;
    private TextView nickView;
    private TextView titleView;
    /**
     * Set by bind and read by the click listener; null until the first bind with a video.
     */
    private KanVideoEntity video;
    private RelativeLayout itemContainer;
    private RelativeLayout labelBackground;
    private ImageView levelIcon;
    private FrameAnimationView liveAnim;
    private TabModel item;
    /**
     * The whole list handed to CardNavigator, so the opened video can be shown among its
     * neighbours.
     */
    private List<KanVideoEntity> videos;
    private DelegateFragment fragment;

    /**
     * initViews sizes the card at once, so the fragment must already have a context.
     */
    public RecVideoHolder(View itemView, DelegateFragment fragment, List<KanVideoEntity> videos) {
        super(itemView);
        this.videos = videos;
        this.fragment = fragment;
        initViews();
    }

    private void initViews() {
        itemContainer = (RelativeLayout) itemView.findViewById(R.id.jxe);
        coverView = (KGCoverShadowView) itemView.findViewById(R.id.jxf);
        tagView = (TextView) itemView.findViewById(R.id.g1d);
        tagContainer = (LinearLayout) itemView.findViewById(R.id.g1b);
        labelBackground = (RelativeLayout) itemView.findViewById(R.id.g26);
        labelView = (TextView) itemView.findViewById(R.id.jxi);
        nickView = (TextView) itemView.findViewById(R.id.jxj);
        titleView = (TextView) itemView.findViewById(R.id.jxh);
        levelIcon = (ImageView) ViewUtils.findView(itemView, R.id.jxg);
        liveAnim = ((FrameAnimationView) ViewUtils.findView(itemView, R.id.g1c));
        liveAnim.setAutoRun(true);
        itemView.setOnClickListener(new View.OnClickListener() {
            // Clicks do nothing until bind has set both video and item. Tracking is sent twice:
            // once with the item alone and once with two empty strings. The constant 2 is passed
            // where VideoCardHolder passes 1.
            public void onItemClick(View v) {
                if (video != null && item != null) {
                    CardNavigator.openVideo(fragment, video, videos, 2, item.getDisplayMode());
                    TingTrackUtils.trackClick(item);
                    TingTrackUtils.trackClick(item, "", "");
                }
            }

            @Override
            public void onClick(View v) {
                // Click collection failures are swallowed so that they can never stop the
                // navigation that follows.
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                    // 忽略埋点异常
                }
                onItemClick(v);
            }
        });
        updateCoverSize();
        // Each holder registers its own listener, so the card size is recomputed from the current
        // screen width whenever the fragment stack changes.
        FragmentStackManager.getInstance().addListener(new FragmentStackView.FragmentStackListener() {
            @Override
            public void onStackChanged(int type, int deep) {
                 updateCoverSize();
            }
        });
    }

    /**
     * Width is the screen width minus the item margin on both sides, and height keeps a 660:368
     * ratio using integer division. Example: a 1080 px screen with a 30 px margin gives width 1020
     * and height 1020*368/660 = 568.
     */
    private void updateCoverSize() {
        int recItemMargin = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.ab9);
        final int width = DisplayUtils.getScreenWidth(fragment.getContext()) - recItemMargin * 2;
        int height = width * 368 / 660;
        itemContainer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        coverView.setRadius(0);
        coverView.setCoverHeight(height);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The item is stored before the null check. A null video therefore returns early, leaves the
     * views showing the previous card, and makes clicks do nothing.
     */
    public void bind(final KanVideoEntity video, final TabModel item) {
        this.item = item;
        setVideo(video);
        if (isVideoMissing()) return;
        loadCover();
        // The title is always hidden on this card style.
        titleView.setVisibility(View.GONE);
        updateTag();
        updateLabel();
        updateNickName();
        updateLevelIcon();
        applyRoundCorners();
    }

    private void updateLevelIcon() {
        // -2 is the local value for "no level applies" (not an official singer, or no singer
        // data); both -2 and a -1 from LevelUtil hide the icon.
        int levelResId = (video!=null && video.liveOfficialSinger() && video.getSingerExt() != null)
                ? LevelUtil.getLevelIcon(true, video.getSingerExt().getLevel()) : -2;
        if (levelResId != -2 && levelResId != -1) {
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageResource(levelResId);
        } else {
            levelIcon.setVisibility(View.GONE);
        }
    }

    private boolean isVideoMissing() {
        return video == null;
    }

    private void updateLabel() {
        if (!TextUtils.isEmpty(video.getLabel())) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(video.getLabel());
        } else {
            labelView.setVisibility(View.GONE);
        }
    }

    /**
     * Glide.with(fragment) ties the request to the fragment's lifecycle, and the placeholder shows
     * until the resolved cover URL loads.
     */
    private void loadCover() {
        final String  liveCover = video.liveImgPath();
        com.bumptech.glide.Glide.with(fragment)
                .load(ImageUrlUtil.resolve(liveCover))
                .placeholder(R.drawable.f38)
                .into(coverView);
    }

    private void setVideo(KanVideoEntity video) {
        this.video = video;
    }

    private void updateNickName() {
        if (!TextUtils.isEmpty(video.getNickName())) {
            nickView.setVisibility(View.VISIBLE);
            nickView.setText(video.getNickName());
        } else {
            nickView.setVisibility(View.GONE);
        }
    }

    /**
     * Every bind shows the tag container and the tag text and starts the live animation. The
     * background colour is multiplied by the first tag's colour when that tag may be shown.
     */
    public void updateTag() {
        tagContainer.setBackgroundResource(R.drawable.bxg);
        Drawable background = tagContainer.getBackground();

        tagContainer.setVisibility(View.VISIBLE);
        tagView.setVisibility(View.VISIBLE);
        liveAnim .setVisibility(View.VISIBLE);
        liveAnim.start();
        boolean isSuccess = false;
        if (video.canShowNewLabel() && tagView != null) {
            // Only the first tag entry is used, so canShowNewLabel is expected to imply a
            // non-empty tag list.
            FAMusicTagEntity entity = video.getTags().get(0);
            if (entity.canShowTag()) {
                String tagColor = entity.getSafeColor(false);
                background.setColorFilter(Color.parseColor(tagColor), PorterDuff.Mode.MULTIPLY);
                tagView.setText(entity.tagName);
                isSuccess = true;
            }
        }
        // Reached when the video has no showable tag or the first entry declines to show.
        if (!isSuccess) {
            background.setColorFilter(Color.parseColor(""), PorterDuff.Mode.MULTIPLY);
            tagView.setText("");
        }
    }

    /**
     * The radii array holds x/y pairs for top-left, top-right, bottom-right and bottom-left in
     * that order. Top corners are therefore square and bottom corners are rounded by the common
     * round-corner dimension. The shape is rebuilt on each bind, so the current skin's BOLD_LINE
     * colour is picked up.
     */
    private void applyRoundCorners() {
        if (labelBackground == null) return;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        final float topRadius = 0;
        final float bottomRadius = fragment.getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_new_x_ui_round_corner);
        shape.setCornerRadii(new float[]{
                topRadius, topRadius,
                topRadius, topRadius,
                bottomRadius, bottomRadius,
                bottomRadius, bottomRadius
        });
        labelBackground.setBackgroundDrawable(shape);
    }


}
