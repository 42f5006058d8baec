/*
 * Binds a single MV card in a RecyclerView feed. The constructor looks up the card's views and
 * attaches every click handler once, and bindData later fills those views from the first item of
 * the VideoModel. bindData stores that item in roomItem and cardData, which the constructor's
 * listeners and FavoriteClickListener read at click time. It also tags several views with the item
 * or the adapter position so their listeners can recover it through getTag. Follow-button state
 * comes from static FollowActionHandler fields, and sizes are derived from the screen width so the
 * cover stays 16:9.
 */
package com.zaltatro.android.app.tabting.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.spv.KanMVFragment;
import com.zaltatro.android.app.fanxing.spv.NewMvFrameLayout;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.fanxing.view.MVNameAndFollowView;
import com.zaltatro.android.app.player.comment.views.StateImageView;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.tabting.x.MvRecClickEvent;
import com.zaltatro.android.app.tabting.x.TabtingStatistics;
import com.zaltatro.android.app.tabting.x.TabtingUtils;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.follow.FollowActionHandler;
import com.zaltatro.android.app.tabting.feed.model.VideoModel;
import com.zaltatro.android.app.tabting.daily.presenter.CardNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.MvTagEntity;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mv.list.MvFavoritePresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.mv.MvDownloadHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 听页 MV 卡片
 */
public class TabtingMvViewHolder extends KGCommRecyclerView.ViewHolder<VideoModel> {
    /**
     * Package-visible, like statEnabled, context and the like views, so FavoriteClickListener can
     * reach them through the holder.
     */
    DelegateFragment fragment;
    private View.OnClickListener clickListener;
    /**
     * When true, content, share and name clicks send an extra trackClick of the card data.
     */
    boolean statEnabled;

    Context context;
    private NewMvFrameLayout mvFrame;
    private View contentView;
    private KGCornerImageView coverImage;
    private TextView badgeText;
    private KGTransTextView tagText;
    private TextView nameText;
    private TextView playCountText;
    private ImageView iconView;
    private TextView durationText;
    private View recButton;
    private TextView viewCountText;
    private TextView commentCountText;
    private View shareButton;
    private View moreButton;
    private View bgView;
    private View detailButton;
    private View likeButton;
    StateTextView likeCountText;
    StateImageView likeIcon;
    private View container;
    private MVNameAndFollowView nameFollowView;

    /**
     * presenter is captured only by the detail-button listener, and clickListener may be null.
     */
    public TabtingMvViewHolder(View itemView, DelegateFragment fragment, final MvFavoritePresenter presenter, View.OnClickListener clickListener, boolean statEnabled) {
        super(itemView);
        this.fragment = fragment;
        this.clickListener = clickListener;
        this.statEnabled = statEnabled;
        this.context = fragment.getContext();
        container = itemView.findViewById(R.id.jzp); // 内容
        mvFrame = itemView.findViewById(R.id.jzq);
        contentView = itemView.findViewById(R.id.jzr);
        coverImage = itemView.findViewById(R.id.jzs); //mv图片
        badgeText = itemView.findViewById(R.id.i6u);
        tagText = itemView.findViewById(R.id.i6x); //分类tag
        nameText = itemView.findViewById(R.id.ch7); //mv名称
        playCountText = itemView.findViewById(R.id.i7j); //播放次数
        iconView = itemView.findViewById(R.id.i7f);
        durationText = itemView.findViewById(R.id.chk);
        recButton = itemView.findViewById(R.id.jzv);
        viewCountText = itemView.findViewById(R.id.jzt);
        commentCountText = itemView.findViewById(R.id.jzz);
        shareButton = itemView.findViewById(R.id.jzx);
        moreButton = itemView.findViewById(R.id.chn);
        bgView = itemView.findViewById(R.id.jzu);
        detailButton = itemView.findViewById(R.id.k00);
        likeButton = itemView.findViewById(R.id.i73);//收藏
        likeCountText = itemView.findViewById(R.id.i77);//收藏数量
        likeIcon = itemView.findViewById(R.id.i76);//收藏图标
        nameFollowView = itemView.findViewById(R.id.i72); //关注


        // Width -1 and height -2 are the platform's match-parent and wrap-content constants;
        // updateLayout replaces this with an explicit screen width on every bind.
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只拦截点击，不做处理
            }
        });
        detailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                // Uses the fields from the most recent bindData call rather than a view tag, so
                // the card must have been bound before it is tapped.
                cardData.clickId = roomItem.getMvId();
                TingTrackUtils.trackClick(cardData, statEnabled?"":"", "");

                // A missing VideoBean is rebuilt from the room item so the share dialog always
                // receives one.
                VideoBean vb = roomItem.getVideoBean() != null ? roomItem.getVideoBean() : CardNavigator.buildVideoBean(roomItem);
                MV selectMV = roomItem.toMv(fragment.getSourcePath() + "");
                MvDownloadHelper dh = new MvDownloadHelper(fragment.getContext(), fragment, selectMV, presenter, vb, roomItem.getMvInfo(), roomItem.getOwnerName(), roomItem.getOwnerAvatar(), false);
                dh.showShareDialog();
            }
        });

        // The listener keeps a reference to this holder and reads its current roomItem on every
        // tap.
        likeButton.setOnClickListener(new FavoriteClickListener(this));

        recButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                TabtingUtils.recordClick(10);
                // The tag is the adapter position stored by bindData; the cast unboxes it, so it
                // fails if bindData has not run yet.
                int index = (int) v.getTag();
                TabtingStatistics.report("", "rec");
                EventBus.getDefault().post(new MvRecClickEvent(index));
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                }

                // The external listener runs first, and statistics follow only when statEnabled is
                // set.
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                if (statEnabled) {
                    TingTrackUtils.trackClick(cardData);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                // Reads the item bound to this view rather than the roomItem field, then opens the
                // MV through CardNavigator.
                FanxingRoomItem roomItem = (FanxingRoomItem) v.getTag();
                cardData.clickId = roomItem.getMvId();
                TingTrackUtils.trackClick(cardData, statEnabled?"":"", "");
                CardNavigator.openMv(fragment, roomItem, v);

                if (statEnabled) {
                    TingTrackUtils.trackClick(cardData);
                }
            }
        });


        nameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                FanxingRoomItem roomItem = (FanxingRoomItem) v.getTag();
                cardData.clickId = roomItem.getMvId();
                TingTrackUtils.trackClick(cardData, statEnabled?"":"", "");
                // Opens the profile of the item's owner, passing the owner's id, name and avatar.
                com.zaltatro.android.musiccircle.MusicZoneUtils.openProfile(fragment, roomItem.getOwnerId(), roomItem.getOwnerName(), roomItem.getOwnerAvatar());
                if (statEnabled) {
                    TingTrackUtils.trackClick(cardData);
                }
            }
        });

        // Applied once here and again on every bind, so the background color follows the current
        // skin.
        updateBackground();

        tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                // The tag is set only when the item has tags, so a null tag or an empty list ends
                // the click without navigating.
                FanxingRoomItem roomItem = (FanxingRoomItem) v.getTag();
                if (roomItem == null) {
                    return;
                }
                List<MvTagEntity> list = roomItem.getTags();
                if (list == null || list.size() == 0) {
                    return;
                }
                // Without network the click does nothing; with network, the first tag's name and
                // id go into the bundle for KanMVFragment.
                if (DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    Bundle data = new Bundle();
                    data.putBoolean("", true);
                    data.putString("", "");
                    data.putString("", roomItem.getTags().get(0).tagName);
                    data.putInt("", (int) roomItem.getTags().get(0).tagId);
                    fragment.startFragment(KanMVFragment.class, data);

                    TingTrackUtils.trackClick(cardData, "", "");
                }
            }
        });

    }

    /**
     * Gives the container and the MV frame the full screen width. The frame's horizontal padding
     * uses the same dimension as getCoverSize, so the area inside it matches the computed cover
     * width, and the frame height is that cover's 16:9 height.
     */
    private void updateLayout() {
        container.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.getScreenWidth(fragment.getContext()), -2));
        int padding = DisplayUtils.getDimensionPixelSize(fragment.getContext(), R.dimen.ab9);
        int height = getCoverSize()[1];
        LinearLayout.LayoutParams coverLayoutParams = new LinearLayout.LayoutParams(DisplayUtils.getScreenWidth(fragment.getContext()), height);
        mvFrame.setPadding(padding, 0, padding, 0);
        mvFrame.setLayoutParams(coverLayoutParams);
    }

    /**
     * Static and based on the application context, so callers can size covers without a holder;
     * returns {width, height}. With a 1080 px screen and 30 px padding, width is 1080 - 60 = 1020
     * and height is 1020 * 9 / 16 = 573 after integer division.
     */
    public static int[] getCoverSize() {
        int padding = DisplayUtils.getDimensionPixelSize(KGApplication.getContext(), R.dimen.ab9);
        int width = DisplayUtils.getScreenWidth(KGApplication.getContext()) - padding * 2;
        return new int[]{width, width * 9 / 16};
    }

    /**
     * When the user is logged out, it opens the login screen and returns false, which
     * FavoriteClickListener treats as a reason to abort.
     */
    final boolean checkLogin() {
        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(context, false, "");
            return false;
        }
        return true;
    }

    private void updateBackground() {
        if (bgView == null) {
            return;
        }
        // Corner radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // the four zeros keep the top square and only the bottom corners are rounded.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        float cornerSize = (float) context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_new_x_ui_round_corner);
        drawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, cornerSize, cornerSize, cornerSize, cornerSize});
        bgView.setBackgroundDrawable(drawable);
    }

    /**
     * Set by bindData and read by the click listeners and FavoriteClickListener; roomItem holds
     * the first entry of cardData.items.
     */
    FanxingRoomItem roomItem;
    VideoModel cardData;

    /**
     * cardData and the rec button's position tag are updated before the empty check, so an empty
     * item list leaves roomItem and every other view as they were after the previous bind.
     */
    @Override
    public void bindData(VideoModel data, int position) {
        super.bindData(data, position);
        cardData = data;
        recButton.setTag(position);
        if (CollectionUtils.isNotEmpty(data.items)) {
            roomItem = data.items.get(0);
        } else {
            return;
        }

        if (roomItem == null)
            return;

        // Links the item back to the card model it came from.
        roomItem.setCardData(cardData);

        com.bumptech.glide.Glide.with(fragment).load(roomItem.getCoverUrl()).placeholder(R.drawable.f3l).into(coverImage);


        nameText.setText(roomItem.getTitle());//MV标题

        // The play count is cast to int before formatting, while the view count keeps its long
        // value and may show the new-video hint.
        playCountText.setText(StringUtils.formatCount(new StringBuilder(), (int) roomItem.getPlayCount())); //播放量
        viewCountText.setText(formatCountOrHint(roomItem.getViewCount(), roomItem.isNewMv()));

        // Comment and favorite counts of zero or below skip formatCount and take their own branch.
        if (roomItem.getCommentCount() <= 0) {
            commentCountText.setText("");
        } else {
            commentCountText.setText(formatCount(roomItem.getCommentCount()));
        }

        if (roomItem.getFavoriteCount() <= 0) {
            likeCountText.setText("");
        } else {
            likeCountText.setText(formatCount(roomItem.getFavoriteCount()));
        }


        // Activated state on both the icon and the text reflects whether the item is favorited;
        // FavoriteClickListener updates the same two views after a toggle.
        likeIcon.setActivated(roomItem.isFavorite());
        likeCountText.setActivated(roomItem.isFavorite());


        // MV跳转数据
        contentView.setTag(roomItem);
        // The share and name click handlers cast these tags back to FanxingRoomItem.
        shareButton.setTag(roomItem);
        nameText.setTag(roomItem);

        // Recomputed on each bind because it depends on static FollowActionHandler fields that may
        // have changed since the last bind.
        updateFollowState();

        updateBackground();
        // Reapplied per bind so widths follow the current screen width.
        updateLayout();
        // Only the first tag is shown, and tagText is tagged only in this branch, which the tag
        // listener relies on.
        if (CollectionUtils.isNotEmpty(roomItem.getTags())) {
            tagText.setVisibility(View.VISIBLE);
            tagText.setText(roomItem.getTags().get(0).tagName);
            tagText.setTag(roomItem);
        } else {
            tagText.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the follow button only on the card equal to FollowActionHandler.currentItem. For user
     * videos, the selected id is compared with getFollowUserId; for other MVs, only a list with
     * exactly one singer qualifies, and that singer's user id is used. On a match, the view
     * switches to its followed state and selectedId is reset to 0, so that state is applied once.
     * Otherwise the button appears only while the item is not yet followed. Every other case hides
     * it.
     */
    private void updateFollowState() {

        nameFollowView.bind(fragment, roomItem, clickListener);

        // 关注
        if (roomItem.userVideo) {
            if (roomItem.equals(FollowActionHandler.currentItem)) {
                if (FollowActionHandler.selectedId == roomItem.getFollowUserId()) {
                    nameFollowView.showFollowed();
                    FollowActionHandler.selectedId = 0;
                } else if (!roomItem.followed) {
                    nameFollowView.setFollowBtnVisiable(true);
                } else {
                    nameFollowView.setFollowBtnVisiable(false);
                }
            } else {
                nameFollowView.setFollowBtnVisiable(false);
            }
        } else {
            ArrayList<MvUserEntity> objects = roomItem.getSingers();

            if (objects != null && objects.size() == 1) {
                if (roomItem.equals(FollowActionHandler.currentItem)) {
                    if (FollowActionHandler.selectedId == objects.get(0).getUserId()) {
                        nameFollowView.showFollowed();
                        FollowActionHandler.selectedId = 0;

                    } else if (!roomItem.followed) {
                        nameFollowView.setFollowBtnVisiable(true);
                    } else {
                        nameFollowView.setFollowBtnVisiable(false);
                    }
                } else {
                    nameFollowView.setFollowBtnVisiable(false);
                }
            } else {
                nameFollowView.setFollowBtnVisiable(false);
            }
        }
    }

    /**
     * Picks one of three ranges: ten million and above; above 10,000, where the count is divided
     * by 10,000 (25,000 becomes 2.5 before formatting); and everything else, including negatives,
     * as plain digits. Exactly 10,000 prints as 10000 because the middle test is strict.
     */
    final String formatCount(long count) {
        String countStr = "";
        if (count >= 10000000) {
            countStr = "";
        } else if (count > 10000) {
            countStr = String.format("", (double) count / 10000d) + "";
        } else {
            countStr = String.valueOf(count);
        }
        return countStr;
    }


    /**
     * Uses the same ranges as formatCount, except that below 100 a new MV, or any count of 0,
     * shows the update hint string instead of digits. For example, 50 on a new MV gives the hint,
     * 50 on an older one gives 50, and 0 gives the hint either way.
     */
    private String formatCountOrHint(long count, boolean isNewMv) {
        String recCount = "";
        if (count >= 10000000) {
            recCount = "";
        } else if (count > 10000) {
            recCount = String.format("", (double) count / 10000d) + "";
        } else {
            if (count < 100 && (isNewMv || count == 0)) { //不足100次的新mv或者没有次数时显示提示
                recCount = fragment.getString(com.zaltatro.common.R.string.kg_kan_short_video_count_new_update);
            } else {
                recCount = String.valueOf(count);
            }
        }
        return recCount;
    }

}
