/*
 * Builds, in code, a tip card suggesting up to two similar songs: a text column with a title and
 * two song names beside two overlapping rounded covers, with a close label above the card.
 * showSongs fills it from a SongTipsData, loads the covers with Glide and makes it visible.
 * Tapping close hides the card, and tapping the card hides it and posts a ScrollActionEvent on the
 * default EventBus. onCountdownTick counts down and reschedules a handler message one second
 * ahead, hiding the card when the count runs out. setColor tints the card's background fill.
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.domain.func.data.ScrollActionEvent;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.launcher.DensityUtil;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.tencent.kcsdk.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SimilarSongTipsView extends RelativeLayout {
    TextView titleText;
    TextView firstSongText;
    TextView secondSongText;
    TextView closeText;
    /**
     * Holds both covers stacked. The one added later, coverImage, draws on top.
     */
    RelativeLayout coverContainer;
    ImageView coverImage;

    ImageView secondCoverImage;
    LinearLayout contentLayout;

    public SimilarSongTipsView(Context context) {
        super(context);
        initViews();
    }

    public SimilarSongTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SimilarSongTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called from every constructor. It creates every child and adds it, so a second call would
     * add a second set of views.
     */
    public void initViews() {
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 lets the text column take all the width left over after the 65dp
        // cover container.
        params.weight = 1;
        params.gravity = Gravity.TOP;
        layout.setLayoutParams(params);

        titleText = new KGMarqueeTextView3(getContext());
        titleText.setTextColor(Color.parseColor("#ffffff"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dipToPx(getContext(), 13));
        titleText.setSingleLine(true);
        MarginLayoutParams titleParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = DisplayUtil.dipToPx(getContext(), 10);
        titleParams.leftMargin = DisplayUtil.dipToPx(getContext(), 10);
        titleParams.rightMargin = DisplayUtil.dipToPx(getContext(), 10);
        titleText.setLayoutParams(titleParams);
        titleText.setIncludeFontPadding(false);

        firstSongText = new KGMarqueeTextView3(getContext());
        firstSongText.setTextColor(Color.parseColor("#ffffff"));
        firstSongText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dipToPx(getContext(), 11));
        firstSongText.setSingleLine(true);
        firstSongText.setAlpha(0.6f);
        firstSongText.setIncludeFontPadding(false);
        MarginLayoutParams marginParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginParams.topMargin = DisplayUtil.dipToPx(getContext(), 6);
        marginParams.leftMargin = DisplayUtil.dipToPx(getContext(), 10);
        marginParams.rightMargin = DisplayUtil.dipToPx(getContext(), 10);
        firstSongText.setLayoutParams(marginParams);

        secondSongText = new KGMarqueeTextView3(getContext());
        secondSongText.setTextColor(Color.parseColor("#ffffff"));
        secondSongText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dipToPx(getContext(), 11));
        secondSongText.setSingleLine(true);
        secondSongText.setAlpha(0.6f);
        secondSongText.setIncludeFontPadding(false);
        MarginLayoutParams secondMarginParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        secondMarginParams.topMargin = DisplayUtil.dipToPx(getContext(), 6);
        secondMarginParams.leftMargin = DisplayUtil.dipToPx(getContext(), 10);
        secondMarginParams.rightMargin = DisplayUtil.dipToPx(getContext(), 10);
        secondSongText.setLayoutParams(marginParams);
        layout.addView(titleText);
        layout.addView(firstSongText);
        layout.addView(secondSongText);

        coverContainer = new RelativeLayout(getContext());
        // Container is 65x60dp. The front cover is 55dp at its left edge, and the back cover is
        // 50dp shifted right by 10dp, so it shows 5dp past the front cover (10 + 50 = 60 against
        // 55).
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(getContext(), 65),
                DisplayUtil.dipToPx(getContext(), 60));
        coverParams.gravity = Gravity.CENTER_VERTICAL;
        coverParams.rightMargin = DisplayUtil.dipToPx(getContext(), 10);
        coverContainer.setLayoutParams(coverParams);
        coverImage = new RoundedImageView(getContext());
        ((RoundedImageView) coverImage).setCornerRadius(DisplayUtil.dipToPx(getContext(), 3));
        RelativeLayout.LayoutParams coverMarginParams =
                new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(getContext(), 55),
                        DisplayUtil.dipToPx(getContext(), 55));
        coverMarginParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        coverMarginParams.addRule(RelativeLayout.CENTER_VERTICAL);
        coverImage.setLayoutParams(coverMarginParams);

        secondCoverImage = new RoundedImageView(getContext());
        ((RoundedImageView) secondCoverImage).setCornerRadius(DisplayUtil.dipToPx(getContext(), 3));
        RelativeLayout.LayoutParams secondCoverParams =
                new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(getContext(), 50),
                        DisplayUtil.dipToPx(getContext(), 50));
        secondCoverParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        secondCoverParams.addRule(RelativeLayout.CENTER_VERTICAL);
        secondCoverParams.leftMargin = DisplayUtil.dipToPx(getContext(), 10);
        secondCoverImage.setLayoutParams(secondCoverParams);
        // Add order sets the z-order: secondCoverImage goes first so coverImage is drawn over it.
        coverContainer.addView(secondCoverImage);
        coverContainer.addView(coverImage);
        contentLayout.addView(layout);
        contentLayout.addView(coverContainer);

        // Card is 75dp tall, pinned to this layout's bottom with 15dp side margins.
        RelativeLayout.LayoutParams contentParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(getContext(), 75));
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contentParams.leftMargin = DisplayUtil.dipToPx(getContext(), 15);
        contentParams.rightMargin = DisplayUtil.dipToPx(getContext(), 15);
        contentLayout.setLayoutParams(contentParams);
        // The id is needed for closeText's RelativeLayout.ABOVE rule, which positions the label
        // over the card.
        contentLayout.setId(R.id.content);

        closeText = new TextView(getContext());
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dipToPx(getContext(), 12));
        closeText.setTextColor(Color.WHITE);
        closeText.setAlpha(0.6f);
        RelativeLayout.LayoutParams closeParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ABOVE, R.id.content);
        closeParams.bottomMargin = DisplayUtil.dipToPx(getContext(), 10);
        closeText.setLayoutParams(closeParams);

        // Set after setLayoutParams, but on the same params object, so it still takes effect at
        // layout time.
        closeParams.rightMargin = DisplayUtil.dipToPx(getContext(), 23);

        // Elevation is applied only where DensityUtil reports support for it.
        if (DensityUtil.supportElevation) {
            contentLayout.setElevation(DisplayUtil.dipToPx(getContext(), 30));
        }

        addView(contentLayout);
        addView(closeText);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtil.dipToPx(getContext(), 3));
        // The stroke is 1 raw pixel, not dp, and the fill starts transparent until setColor
        // replaces it.
        drawable.setStroke(1, 0xff333333);
        drawable.setColor(Color.TRANSPARENT);
        contentLayout.setBackground(drawable);
    }

    public void showSongs(SongTipsData data) {
        // Null data leaves the view as it was. Otherwise every call prepares the wrapper, refills
        // the texts, resets the countdown and binds both click listeners again.
        if (data == null) {
            return;
        }
        data.wrapper.prepareForPlay();
        // At least one song is required and the second is optional. Without a second song,
        // secondSongText is cleared.
        KGSong song = data.songs.get(0);
        KGSong song2 = null;
        if (data.songs.size() > 1) {
            song2 = data.songs.get(1);
        }
        titleText.setText("你可能会喜欢这首歌的相似歌曲");
        firstSongText.setText(song.getSongName());
        if (song2 != null) {
            secondSongText.setText(song2.getSongName());
        } else {
            secondSongText.setText("");
        }
        // Starts at 5. Each tick decrements first, so ticks one to four reach 4, 3, 2 and 1 and
        // reschedule, and the fifth reaches 0 and hides the card.
        countdown = 5;
        closeText.setText("关闭");
        closeText.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                setVisibility(GONE);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        // Hides the card first, then posts the scroll event for other components to handle.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                setVisibility(GONE);
                EventBus.getDefault().post(new ScrollActionEvent(6));
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        // Cover URLs come from SongTipsData, which returns an empty string when a song is absent.
        // The dws drawable shows while loading and as the fallback for a null model.
        Glide.with(getContext()).load(data.getFirstCoverUrl())
                .placeholder(com.zaltatro.android.remix.R.drawable.dws)
                .fallback(com.zaltatro.android.remix.R.drawable.dws).into(coverImage);
        Glide.with(getContext()).load(data.getSecondCoverUrl())
                .placeholder(com.zaltatro.android.remix.R.drawable.dws)
                .fallback(com.zaltatro.android.remix.R.drawable.dws).into(secondCoverImage);
        setVisibility(VISIBLE);
    }

    /**
     * Ticks left before auto-hide. It is 0 until showSongs sets it.
     */
    private int countdown = 0;

    /**
     * Decrements, then either hides the view once the count is 0 or below, or replaces any queued
     * message 83 on the given handler with one due in 1000 ms, so at most one stays pending.
     * Before any showSongs call, the first tick takes the count from 0 to -1 and hides the view.
     */
    public void onCountdownTick(Handler handler){
        countdown--;
        if (countdown > 0) {
            closeText.setText("关闭");
            handler.removeMessages(83);
            handler.sendEmptyMessageDelayed(83, 1000);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Pairs the wrapper prepared in showSongs with the candidate songs. The cover getters return
     * an empty string rather than null when songs is null or too short, so a one-song list gives
     * an empty second URL.
     */
    public static class SongTipsData {
        private KGMusicWrapper wrapper;
        private List<KGSong> songs;

        public SongTipsData(KGMusicWrapper wrapper, List<KGSong> songs) {
            this.wrapper = wrapper;
            this.songs = songs;
        }

        public String getFirstCoverUrl() {
            if (songs != null && songs.size() > 0) {
                return songs.get(0).getCoverUrl();
            }
            return "";
        }

        public String getSecondCoverUrl() {
            if (songs != null && songs.size() > 1) {
                return songs.get(1).getCoverUrl();
            }
            return "";
        }
    }

    /**
     * ORing in 0xff000000 makes the fill fully opaque, so 0x80123456 becomes 0xff123456. Nothing
     * changes unless the background is still a GradientDrawable, like the one set in initViews.
     */
    public void setColor(int color) {
        if (contentLayout != null) {
            Drawable drawable = contentLayout.getBackground();
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(color | 0xff000000);
            }
        }
    }
}
