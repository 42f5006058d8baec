/*
 * Shows a singer's short videos in cells taken from one container, along with an optional draft
 * cell that counts videos waiting to be published. initViews turns the child with id jls into the
 * draft cell, hidden at first, and every other child into a video cell. bindShortVideos is the
 * core. Given no usable videos, it keeps videos already shown, or else shows only the draft cell
 * when a draft entity is present. Given videos, it marks them shown, fills video cells in order
 * and binds the draft cell. bind and bindVideos are entry points that feed it.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.ShortVideoInfo;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SingerVideoSectionItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.userCenter.VideoListResult;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.UserCenterCornerImageView;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌手详情页-视频
 */
public class ShortVideoListHolder extends AbsIntroHolder {
    /**
     * Holders are stored in the container's child order, so video cells and the draft cell are
     * mixed at their layout positions.
     */
    private ArrayList<BaseVideoHolder> items;
    /**
     * Set on the first bind that has video data and not cleared in this class; after that, empty
     * results leave the cells untouched.
     */
    private boolean hasVideos;

    public ShortVideoListHolder(DelegateFragment delegate) {
        super(delegate, R.layout.cg_);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ViewGroup parent = (ViewGroup) songItemContent.findViewById(R.id.jlr);
        items = new ArrayList<>();
        for (int i = 0, t = parent.getChildCount(); i < t; i++) {
            View v = parent.getChildAt(i);
            BaseVideoHolder holder;
            // The child with id jls is the draft cell; it stays hidden until a draft entity is
            // bound.
            if (v.getId() == R.id.jls) {
                v.setVisibility(View.GONE);
                holder = new PendingVideoHolder(v);
            } else {
                holder = new VideoCellHolder(v);
            }
            items.add(holder);
        }

    }

    /**
     * Binds a short-video row of the singer detail list. The row item carries neither videos nor a
     * draft, so this binds as an empty result does: videos already shown are kept.
     */
    public void bind(ShortVideoInfo info) {
        bindShortVideos(null, null, null);
    }

    public void bindShortVideos(ShortVideoItemEntity shortVideoItemEntity, final VideoListResult videos, final VideoClickListener listener) {
        if (videos == null || videos.getStatus() != 1 || !videos.hasData()) {
            // Once videos have been shown, a later empty or failed result does not replace them
            // with the draft view.
            if (hasVideos) {
                return;
            }
            // With no draft entity and no earlier videos, nothing is changed and the cells keep
            // their initViews state.
            if (shortVideoItemEntity != null) {
                for (BaseVideoHolder holder : items) {
                    if (holder instanceof PendingVideoHolder) {
                        holder.itemView.setVisibility(View.VISIBLE);
                        bindPendingVideo(shortVideoItemEntity, (PendingVideoHolder) holder);
                    } else {
                        holder.itemView.setVisibility(View.GONE);
                    }
                }
            }
            return;
        }
        hasVideos = true;
        videos.getTotal();
        int videoSize = videos.getList().size();
        int itemSize = items.size();
        int showCount = 0;
        // showCount indexes the video list separately from i, so the draft cell does not use up a
        // video; with children [video, video, draft, video], three videos and no draft, positions
        // 0, 1 and 3 show videos 0, 1 and 2.
        for (int i = 0; i < itemSize; i++) {
            BaseVideoHolder holder = items.get(i);
            if (holder instanceof VideoCellHolder) {
                VideoCellHolder cellHolder = (VideoCellHolder) holder;
                // When a draft exists, only the items at index 0 and 1 may show videos, leaving
                // room for the draft cell.
                if (shortVideoItemEntity != null && i > 1) {
                    cellHolder.itemView.setVisibility(View.GONE);
                } else {
                    cellHolder.itemView.setVisibility(View.VISIBLE);
                    // When there are fewer videos than cells, the remaining video cells are
                    // hidden.
                    if (showCount >= videoSize) {
                        cellHolder.itemView.setVisibility(View.GONE);
                        continue;
                    }
                    cellHolder.itemView.setVisibility(View.VISIBLE);
                    final OpusInfo videoInfo = videos.getList().get(showCount);
                    final int position = showCount;
                    cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {
                            }
                            if (listener != null) {
                                // The listener gets a copy of the list together with the tapped
                                // position.
                                ArrayList<OpusInfo> list = new ArrayList<>(videos.getList());
                                listener.onVideoClick(list,position,1,2);
                            }
                        }
                    });
                    // The gif field is loaded as a bitmap, so the cover is a still image decoded
                    // in ARGB_8888.
                    Glide.with(getContext())
                            .load(videoInfo.gif)
                            .asBitmap()
                            .placeholder(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .into(cellHolder.coverImage);
                    cellHolder.likeText.setText(videoInfo.title);
                    cellHolder.titleText.setText("" + CountFormatter.format(videoInfo.views));
                    cellHolder.viewText.setText("" + CountFormatter.format(videoInfo.likes));
                    showCount++;
                }
            } else if (holder instanceof PendingVideoHolder) {
                bindPendingVideo(shortVideoItemEntity, (PendingVideoHolder) holder);
            }
        }
    }

    public void bindVideos(SingerVideoSectionItem sectionItem) {
        bindShortVideos(sectionItem.getShortVideoEntity(), sectionItem.getVideoResult(), sectionItem.getListener());
    }

    /**
     * A null entity hides the draft cell. Otherwise the cell is shown and fills in the draft
     * count, a count label, spacing and a cover, and a click opens the draft list.
     */
    private void bindPendingVideo(final ShortVideoItemEntity shortVideoItemEntity, PendingVideoHolder holder) {
        if (shortVideoItemEntity == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                ShortVideoController.openDraftList(getContext(), null, 7);
            }
        });
        holder.countText.setText(String.valueOf(shortVideoItemEntity.videoCount));
        holder.typeText.setText(shortVideoItemEntity.videoCount + "个待发布的视频");
        // Margins are set again on every bind so the title and label spacing is fixed whatever the
        // layout declared.
        ViewUtils.setMargins(holder.titleText, 0, DisplayUtils.dp2px(5f), 0, 0);
        ViewUtils.setMargins(holder.typeText, 0, DisplayUtils.dp2px(2f), 0, 0);
        Glide.with(holder.itemView.getContext())
                .load(shortVideoItemEntity.gif)
                .placeholder(R.color.nv)
                .into(holder.coverImage);
    }

    public interface VideoClickListener {
        void onVideoClick(List<OpusInfo> list,int listIndex,int pageIndex,int source);
    }

    abstract static class BaseVideoHolder {
        public BaseVideoHolder(View itemView) {
            this.itemView = itemView;
        }

        public View itemView;
    }

    /**
     * Each video cell gets 6dp rounded corners, a rounded tinted background, center cropping and
     * the default image until a video is bound.
     */
    private static class VideoCellHolder extends BaseVideoHolder {

        private UserCenterCornerImageView coverImage;
        private TextView titleText;
        private TextView viewText;
        private TextView likeText;

        public VideoCellHolder(View cellView) {
            super(cellView);
            this.coverImage = (UserCenterCornerImageView) cellView.findViewById(R.id.ike);
            this.titleText = (TextView) cellView.findViewById(R.id.ikk);
            this.viewText = (TextView) cellView.findViewById(R.id.iki);
            this.likeText = (TextView) cellView.findViewById(R.id.ikf);
            coverImage.setCornerSize(DisplayUtil.dip2px(KGApplication.getContext(), 6));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DisplayUtils.dip2px(KGApplication.getContext(), 6.0f));
            drawable.setColor(436207616);
            coverImage.setBackgroundDrawable(drawable);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            coverImage.setImageResource(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
        }

    }

    /**
     * Being a non-static inner class, each draft holder keeps a reference to its enclosing list
     * holder.
     */
    public class PendingVideoHolder extends BaseVideoHolder {
        public KGCornerImageView coverImage;
        public TextView titleText;
        public TextView countText;
        public TextView typeText;

        public PendingVideoHolder(View view) {
            super(view);
            coverImage = (KGCornerImageView) view.findViewById(com.zaltatro.common.R.id.fx_short_video_cover_photo_iv);
            titleText = (TextView) view.findViewById(com.zaltatro.common.R.id.fx_short_video_title_tv);
            countText = (TextView) view.findViewById(com.zaltatro.common.R.id.tv_draft_count);
            typeText = (TextView) view.findViewById(com.zaltatro.common.R.id.fx_short_video_type_title_tv);
            coverImage.setRadius(DisplayUtil.dip2px(KGApplication.getContext(), 6));
        }
    }

}
