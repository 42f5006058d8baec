/*
 * Shows the daily-recommendation cover as a still image and, three seconds after a bind, adds a
 * looping video player to the rounded container. Two flags track the player. videoAttached is set
 * when startVideo adds the view and cleared when releaseVideo removes it. videoPaused is set by
 * pauseVideo and cleared by the delayed resume in scheduleVideoResume. Delayed runnables check
 * currentItem and these flags again, because the holder can be rebound or paused before they run.
 * Tapping the cover reports an event and opens the daily list.
 */
package com.zaltatro.android.app.tabting.card.viewholder.special;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.lyrics_video.player.VideoTextureView;
import com.zaltatro.android.app.lyrics_video.view.RoundCornerLayout;
import com.zaltatro.android.app.tabting.xrec.data.item.RecDailyRecEntity;
import com.zaltatro.android.app.tabting.x.view.KGXTransImageView;
import com.zaltatro.android.app.tabting.feed.viewholder.SquareItemViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

public class VideoCoverViewHolder extends SquareItemViewHolder implements View.OnClickListener {
    private DelegateFragment fragment4;

    /**
     * Shared marker: a cover image whose tag equals this object keeps its picture when a one-shot
     * item is bound.
     */
    public static Object coverTag = new Object();
    private RoundCornerLayout container;
    private View coverLayer;
    private KGXTransImageView coverImage;
    private TextView recommendLabel;
    private int screenWidth;

    private TextView descText;

    /**
     * Entity from the latest bindData; delayed starts compare against it, so a rebound holder
     * ignores the older item.
     */
    private RecDailyRecEntity currentItem;
    private boolean videoAttached;
    private boolean videoPaused;
    private VideoTextureView videoView;
    private boolean defaultCoverShown;
    /**
     * Passed to each new player as its play limit.
     */
    private final int maxPlayCount = 10;

    public VideoCoverViewHolder(View rootView, DelegateFragment fragment) {
        super(rootView, fragment);
        fragment4 = fragment;
        container = rootView.findViewById(R.id.jxb);
        coverLayer = rootView.findViewById(R.id.jx_);

        coverImage = rootView.findViewById(R.id.jxa);
        // Only the cover image gets the click listener, so onCoverClick receives just this view.
        coverImage.setOnClickListener(this);

        recommendLabel = rootView.findViewById(R.id.jxd);

        descText = rootView.findViewById(R.id.jxc);

        screenWidth = DisplayUtil.getScreenSize(fragment4.getContext())[0];
        resizeViews();
    }

    /**
     * Sets the still cover: the entity's defaultCover resource when either the video URL or the
     * cover URL is empty, otherwise the prefetched coverDrawable or, if there is none, a Glide
     * load of coverUrl.
     */
    private void showDefaultCover(RecDailyRecEntity entity) {
        defaultCoverShown = true;

        if (DebugLog.isDebug) {
            DebugLog.logDebug("RecCover", "setDefaultCover videoUrl: " + entity.videoUrl);
        }

        if (TextUtils.isEmpty(entity.videoUrl) || TextUtils.isEmpty(entity.coverUrl)) {
            coverImage.setVisibility(View.VISIBLE);
            coverImage.setImageResource(entity.defaultCover);
        } else {
            if (entity.coverDrawable != null) {
                coverImage.setImageDrawable(entity.coverDrawable);
            } else {
                com.bumptech.glide.Glide.with(fragment4.getActivity()).load(entity.coverUrl).placeholder(R.drawable.f3c).error(R.drawable.f3c).crossFade().into(coverImage);
            }
        }
    }

    public void bindData(RecDailyRecEntity entity) {
        super.refresh(entity, 0);

        currentItem = entity;
        // One-shot items show a plain color cover with no description and never get a video,
        // because the delayed load is skipped here and the runnable also refuses them.
        if (entity.recPosHaveOneShot) {
            if (coverImage.getTag() == null || !coverImage.getTag().equals(coverTag)) {
                coverImage.setImageResource(R.color.a44);
            }
            coverImage.setVisibility(View.VISIBLE);
            descText.setVisibility(View.GONE);
        } else {
            showDefaultCover(entity);
            // Tagging with the entity means the tag no longer equals coverTag, so a later one-shot
            // bind resets the image to the color.
            coverImage.setTag(entity);
            loadCoverVideoDelayed(entity);
            descText.setVisibility(View.VISIBLE);
        }
    }

    public void loadCoverVideoDelayed(final RecDailyRecEntity entity) {
        // A video is scheduled only when there is a URL, the container holds no child views and no
        // player is attached; otherwise the call does nothing.
        if (!TextUtils.isEmpty(entity.videoUrl) && container.getChildCount() <= 0) {
            if (!videoAttached) {
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("RecCover", "loadCoverVideo videoUrl: " + entity.videoUrl);
                }
                container.postDelayed(new Runnable() {
                    public void run() {
                        // Checked again after the 3000 ms delay: nothing starts if the holder now
                        // shows another entity, the item became one-shot, or a player was attached
                        // meanwhile.
                        if (currentItem == entity && !entity.recPosHaveOneShot && !videoAttached) {
                            startVideo(entity.videoUrl);
                        }
                    }
                }, 3000);
            }
        }
    }


    /**
     * Builds a new player on each call, inserts it at index 0 so it is drawn beneath the
     * container's other children, and sets videoAttached only after start is called.
     */
    private void startVideo(String videoUrl) {
        videoView = new VideoTextureView(getContext());
        videoView.setMaxPlayCount(maxPlayCount);
        container.addView(videoView, 0);
        videoView.setDataSource(videoUrl);
        videoView.setScaleType(0);
        videoView.setLooping(true);

        videoView.setListener(new VideoTextureView.PlayerListener() {
            @Override
            public void onPrepared() {

            }

            @Override
            public void onError(int what, int extra) {
                int VIDEO_SOURCE_ERROR_IGNORE = -38;
                // An error whose what code equals the ignored value keeps the player; any other
                // code releases and removes it.
                if (what != VIDEO_SOURCE_ERROR_IGNORE) {
                    releaseVideo();
                }
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onCompletion() {
                // When playback completes, the player is paused and released and videoPaused stays
                // set, so a later scheduleVideoResume can start a new one.
                pauseVideo(true);
            }
        });
        videoView.start();
        videoAttached = true;
    }

    /**
     * Acts only for a paused holder on a visible call, after 300 ms, and checks videoPaused again
     * then. Since pauseVideo released the player, the resume builds a new one through startVideo.
     */
    public void scheduleVideoResume(final boolean visible) {
        if (videoPaused && visible) {
            coverLayer.postDelayed(new Runnable() {
                public void run() {
                    if (videoPaused && visible) {
                        resumeVideo();
                        videoPaused = false;
                    }
                }
            }, 300);
        }
    }

    /**
     * Acts once per pause: a second call while videoPaused is true does nothing. The player is
     * paused and then released, so its view leaves the container.
     */
    public void pauseVideo(boolean releaseVideo) {
        if (!this.videoPaused) {
            this.videoPaused = true;
            if (this.videoView != null) {
                videoView.pause();
            }
            releaseVideo();
        }
    }

    private void releaseVideo() {
        // The videoAttached guard means repeated calls, such as onError followed by pauseVideo,
        // release the player only once.
        if (videoView != null && videoAttached) {
            videoView.release();
            if (container != null) {
                container.removeView(videoView);
            }
            videoAttached = false;
        }
    }

    private void resumeVideo() {
        // Same rule as the delayed start: no video for a missing URL or a one-shot item.
        if (currentItem != null && !TextUtils.isEmpty(currentItem.videoUrl) && !currentItem.recPosHaveOneShot) {
            startVideo(currentItem.videoUrl);
        }
    }

    public void onCoverClick(View view) {
        if (view.getId() == R.id.jxa) {
            StatisticsReporter.onEvent(EasyTraceEvent.CLICK_DAILY_RECOMMEND, "首页/发现/推荐/每日推荐");
            NavigationUtils.openDailyBillFromScheme(fragment4, false);
        }
    }

    @Override
    protected View getCoverView() {
        return coverLayer;
    }

    @Override
    protected View getLabelView() {
        // Updating the text here means every superclass resize also refreshes the label.
        updateRecommendLabel();
        return recommendLabel;
    }

    public void updateRecommendLabel() {
        // The text follows the personal-FM preference as read at call time.
        if (!AudioEffectPreferences.getInstance().isPersonFmEnabled()) {
            recommendLabel.setText("热门推荐");
        } else {
            recommendLabel.setText("根据你的口味推荐");
        }
    }

    public boolean isVideoAttached() {
        // Tells the host whether a player view is currently in the container.
        return videoAttached;
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking failures are swallowed, so the click always reaches onCoverClick.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onCoverClick(v);
    }

}
