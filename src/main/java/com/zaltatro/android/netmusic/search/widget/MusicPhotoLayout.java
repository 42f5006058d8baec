/*
 * Lays out a horizontal row of photo feed cards, each one third of the screen width once padding
 * and the gaps between cards are taken off. setMusicPhoto rebuilds the row from a PhotoFeed. It
 * creates one nested card per item, and each card's click goes to the registered listener with the
 * item and its index. The nested card class derives its cover and subtitle heights from the card
 * width. It then binds the two images, the like count, the nickname and the title.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.netmusic.entity.PhotoFeed;

public class MusicPhotoLayout extends LinearLayout {
    private PhotoFeed musicPhoto;
    private int itemWidth;
    private int leftPadding;
    private int rightPadding;
    private int itemSpacing;
    private OnPhotoItemClickListener itemClickListener;


    public MusicPhotoLayout(Context context, AttributeSet attrs) {
        // The three-argument constructor does all setup, so views inflated from XML get the same
        // padding and card width.
        this(context, attrs, -1);

    }

    public MusicPhotoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setOnMusicPhotoItemClickListener(OnPhotoItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        leftPadding = DisplayUtils.dipToPx(getContext(), 15);
        rightPadding = DisplayUtils.dipToPx(getContext(), 15);
        itemSpacing = DisplayUtils.dipToPx(getContext(), 9);
        setPadding(leftPadding, 0, rightPadding, 0);
        // Integer division drops any remainder. Example: a 1080px screen at density 3 gives 45px
        // padding on each side and a 27px gap, so (1080 - 45 - 45 - 54) / 3 = 312px per card.
        itemWidth = (DisplayUtils.getScreenWidth(getContext()) - leftPadding - rightPadding - itemSpacing * 2) / 3;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * musicPhoto and its item list must be non-null, since the loop dereferences both with no
     * check.
     */
    public void setMusicPhoto(PhotoFeed musicPhoto) {
        this.musicPhoto = musicPhoto;
        // Clearing first makes each call replace the row instead of appending to it.
        removeAllViews();
        for (int i = 0; i < this.musicPhoto.getItems().size(); ++i) {
            PhotoFeed.PhotoItem item = this.musicPhoto.getItems().get(i);
            MusicPhotoItemLayout itemLayout = new MusicPhotoItemLayout(getContext(), itemWidth);
            itemLayout.setMusicPhotoItem(item);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            // Only the last card has no right margin, so n cards take n * itemWidth + (n - 1) *
            // itemSpacing; three cards fill exactly the width used above.
            if (i != this.musicPhoto.getItems().size() - 1) {
                params.rightMargin = itemSpacing;
            }
            // The loop index is copied into a final local so the click callback reports the index
            // this card had when it was built.
            final int position = i;
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure in click collection is swallowed, so the item callback still
                    // runs.
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable throwable) {
                    }
                    // The listener is optional; until one is set, a click only reaches the data
                    // collector.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item, position);
                    }
                }
            });
            addView(itemLayout, params);

        }
    }


    public static interface OnPhotoItemClickListener {
        public void onItemClick(PhotoFeed.PhotoItem item, int position);
    }


    /**
     * Builds its view tree once in the constructor; setMusicPhotoItem can then rebind it with a
     * new item.
     */
    public static class MusicPhotoItemLayout extends RelativeLayout {
        private RelativeLayout container;
        private KGImageView background;
        private RoundedImageView cover;
        private TextView titleView;
        private TextView countView;
        private ImageView countIcon;
        private TextView subtitleView;

        private PhotoFeed.PhotoItem photoItem;

        private final int designWidth = 104;
        private final int designHeight = 139;
        private final int designGap = 52;
        private int itemWidth;
        private int coverHeight;
        private int subtitleHeight;

        public MusicPhotoItemLayout(Context context, int itemWidth) {
            super(context);
            this.itemWidth = itemWidth;
            // The cover and subtitle ratios add up to 1, so the two areas share the derived total
            // height. Example: width 312 gives a total of about 573, a cover of about 417 and a
            // subtitle of about 156; the casts truncate, so the sum can fall a pixel short.
            float designTotalHeight = this.itemWidth / 0.5445026F;
            coverHeight = (int) (0.7277487F * designTotalHeight);
            subtitleHeight = (int) (designTotalHeight * 0.2722513F);
            initView();
        }

        /**
         * The heights can only be forced after inflation, because the layout params come from the
         * inflated layout; the casts assume both views sit inside a RelativeLayout.
         */
        private void initView() {
            inflate(getContext(), R.layout.brw, this);
            container = (RelativeLayout) findViewById(R.id.jzh);
            background = (KGImageView) findViewById(R.id.jzi);
            cover = (RoundedImageView) findViewById(R.id.jzj);
            titleView = (TextView) findViewById(R.id.jzk);
            countIcon = (ImageView) findViewById(R.id.jzl);
            countView = (TextView) findViewById(R.id.jzm);
            subtitleView = (TextView) findViewById(R.id.jzn);
            ((LayoutParams) container.getLayoutParams()).height = coverHeight;
            ((LayoutParams) subtitleView.getLayoutParams()).height = subtitleHeight;
        }

        public void setMusicPhotoItem(PhotoFeed.PhotoItem photoItem) {
            this.photoItem = photoItem;

            // The header image goes into the rounded view and the cover into the centre-cropped
            // background; each shows its placeholder until Glide finishes loading.
            Glide.with(getContext()).load(this.photoItem.getHeader())
                    .placeholder(R.drawable.fgz).into(cover);
            Glide.with(getContext()).load(this.photoItem.getCover()).centerCrop().placeholder(R.drawable.dg2).into(background);

            // A count of zero or less hides both the count text and its icon and blanks the text,
            // so the layout keeps no empty space for them.
            if (this.photoItem.getLikeNum() > 0) {
                countView.setText(AudioBookFormatter.formatCount(this.photoItem.getLikeNum()));
                countView.setVisibility(VISIBLE);
                countIcon.setVisibility(VISIBLE);
            } else {
                countView.setText("");
                countView.setVisibility(GONE);
                countIcon.setVisibility(GONE);
            }
            titleView.setText(this.photoItem.getNickname());
            subtitleView.setText(this.photoItem.getTitle());
        }
    }


}
