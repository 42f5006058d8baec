/*
 * Shows an album as a grid of square photo cells, where the last visible cell can become a "more"
 * cell when further photos exist. initViews sizes every child of the content view as a square one
 * third of the usable screen width, and hides all cells but the first. bindPhotos then decides how
 * many cells to show from the photo count, the cell count and the no-more flag. It loads each
 * photo or installs the "more" action, and sends clicks to the listener carried by PhotoListInfo.
 * bindPhotos needs initViews to have run first, because cellHolders is created there.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.PhotoListInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.collect.AlbumListResult;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.UserCenterCornerImageView;
import com.zaltatro.common.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌手详情页-嘉宾信息-相册
 */
public class PhotoGridHolder extends AbsIntroHolder {

    /**
     * These defaults only hold until initViews replaces both with the computed square size.
     */
    private int cellWidth = 100;
    private int cellHeight = 100;

    public PhotoGridHolder(DelegateFragment delegate) {
        super(delegate, R.layout.cfb);
    }

    private List<PhotoCellHolder> cellHolders;

    @Override
    protected void initViews() {
        super.initViews();
        // The usable width is the screen less 48dp, split three ways; at 1080px and density 3 that
        // is (1080 - 144) / 3 = 312px per side.
        cellWidth = cellHeight = (DisplayUtil.getScreenWidth(KGApplication.getContext()) -
                DisplayUtil.dip2px(KGApplication.getContext(), 48f)) / 3;
        cellHolders = new ArrayList<>();
        // The content view itself is the grid container, so every direct child is treated as a
        // photo cell.
        ViewGroup viewGroup = (ViewGroup) songItemContent;
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            PhotoCellHolder cellHolder = new PhotoCellHolder(viewGroup.getChildAt(i));
            cellHolders.add(cellHolder);
            ViewUtils.setViewSize(cellHolder.rootView, cellWidth, cellHeight);
            // Before any data arrives only the first cell is visible.
            if (i > 0) {
                cellHolder.rootView.setVisibility(View.GONE); //默认都隐藏
            }
        }
    }

    public void bindPhotos(PhotoListInfo photoListInfo) {
        final PhotoActionListener listener = photoListInfo.getListener();
        final AlbumListResult photos = photoListInfo.getPhotoResult();
        boolean hasNoMore = photoListInfo.hasNoMore();
        // When the result is missing or its status is not 1, nothing changes and the grid keeps
        // its earlier state.
        if (photos != null && photos.getStatus() == 1) {
            int photoSize = photos.getList() == null ? 0 : photos.getList().size();
            int cellSize = cellHolders.size();
            // For example, with 6 cells: 4 photos and more available gives 5 cells, the fifth
            // being "more"; 4 photos and no more gives 4; 10 photos gives all 6 cells, and if more
            // exist the sixth shows "more" instead of a photo.
            int showCellSize = photoSize < cellSize ? (hasNoMore ? photoSize : photoSize + 1) : (cellSize);
            for (int i = 0; i < cellSize; i++) {
                final PhotoCellHolder cellHolder = cellHolders.get(i);
                if (i >= showCellSize) {
                    cellHolder.rootView.setVisibility(View.GONE);
                    continue;
                }
                cellHolder.rootView.setVisibility(View.VISIBLE);
                // Every shown cell starts as a plain photo cell, so a cell reused from an earlier
                // "more" state is reset before the checks below.
                cellHolder.placeholderView.setVisibility(View.GONE);
                cellHolder.contentView.setVisibility(View.VISIBLE);
                cellHolder.moreView.setVisibility(View.GONE);
                // Only the last shown cell can be the "more" cell, and only when the result says
                // more photos exist.
                if (!hasNoMore && i == showCellSize - 1) {
                    cellHolder.contentView.setVisibility(View.GONE);
                    cellHolder.moreView.setVisibility(View.VISIBLE);
                    cellHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {
                            }
                            if (listener != null) {
                                listener.onMoreClick();
                            }
                        }
                    });
                    // Skipping here keeps the photo lookup below from reading past the list for
                    // the extra "more" cell.
                    continue;
                }
                // Cell i shows photo i, because the "more" cell can only sit after the last photo;
                // the index is copied to a final local so the click handler keeps this cell's
                // value.
                final int index = i;
                PhotoInfo photoInfo = photos.getList().get(index);
                cellHolder.contentView.setVisibility(View.VISIBLE);
                cellHolder.moreView.setVisibility(View.GONE);
                // GIF URLs are loaded as a bitmap, so only a still frame appears in the grid, and
                // RESULT disk caching stores the cropped output rather than the source.
                if (SkinDrawableFactory.isGifUrl(photoInfo.getUrl())) {
                    Glide.with(getContext())
                            .load(photoInfo.getUrl())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .placeholder(R.drawable.c_v)
                            .centerCrop()
                            .into(cellHolder.coverImage);
                } else {
                    Glide.with(getContext())
                            .load(photoInfo.getUrl())
                            .placeholder(R.drawable.c_v)
                            .crossFade()
                            .into(cellHolder.coverImage);
                }
                cellHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        if (listener != null) {
                            // The listener receives the whole album result together with the
                            // tapped index, so it can page through every photo from that point.
                            listener.onPhotoClick(index, photos);
                        }
                    }
                });
            }
        }
    }

    public interface PhotoActionListener {
        void onPhotoClick(int index, AlbumListResult list);

        void onMoreClick();
    }

    private static class PhotoCellHolder {

        private View rootView;
        private UserCenterCornerImageView coverImage;
        private UserCenterCornerImageView extraImage;
        private View moreView;
        private View contentView;
        private TextView placeholderView;

        public PhotoCellHolder(View cellView) {
            this.rootView = cellView;
            this.coverImage = cellView.findViewById(R.id.ari);
            this.moreView = cellView.findViewById(R.id.arh);
            this.contentView = cellView.findViewById(R.id.arj);
            this.placeholderView = cellView.findViewById(R.id.jpb);
            this.extraImage = cellView.findViewById(R.id.m16);
            // Both images get 6dp rounded corners once, when the holder is built.
            coverImage.setCornerSize(DisplayUtil.dip2px(KGApplication.getContext(), 6f));
            extraImage.setCornerSize(DisplayUtil.dip2px(KGApplication.getContext(), 6f));
        }

    }

}
