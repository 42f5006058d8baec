/*
 * A status bar view that shows how many songs and videos are downloading or paused, with a
 * pause/continue action button and an icon that slides in a loop while downloads run. Per-type
 * state lives in two-slot arrays, where index 0 is songs and index 1 is videos, and is filled by
 * setDownloadState. refreshVisibility then shows or hides the bar and calls updateStatusText,
 * which picks the text, button label and icons and ends in updateAnimation. The loop runs only
 * when some type is flagged downloading, the bar is active and the host is in the foreground, so
 * the host must call onHostResume and onHostPause. Clicks go through onClick to a ClickListener,
 * and an exposure event is reported on a background thread.
 */
package com.zaltatro.android.download.downloaded;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.interpolator.EaseInterpolator2;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class DownloadingStatusBar extends RelativeLayout implements View.OnClickListener, SkinAware {

    public interface ClickListener {

        void onContainerClick(View view);

        /**
         * Receives the negation of hasDownloading() at click time, so it is true when no type is
         * flagged as downloading.
         */
        void onActionToggle(boolean isPause);

    }

    /**
     * Starts false, so no animation runs until onHostResume is called.
     */
    protected boolean foreground;
    protected View container;
    protected ImageView animatedIcon;
    protected ImageView downloadIcon;
    protected ImageView pausedIcon;
    protected View actionButton;
    protected TextView actionText;
    protected TextView statusText;
    protected boolean active;

    /**
     * Pixel offset above the resting spot where the slide-in starts.
     */
    private int barHeight;
    /**
     * Pixel offset the slide-out ends at.
     */
    private int collapsedOffset;
    /**
     * Read by both end listeners to break the out/in loop.
     */
    private boolean stopRequested;
    private ObjectAnimator slideInAnimator;  // 滑入
    private ObjectAnimator slideOutAnimator;  // 滑出

    protected ClickListener clickListener;

    /**
     * Durations are in milliseconds and are captured once when the animators are created.
     */
    private int slideInDuration = 800;  // 滑入时间
    private int slideOutDuration = 900;  // 滑出时间
    /**
     * Indexed by mediaType (0 songs, 1 videos); any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private volatile boolean[] downloadingFlags = new boolean[]{false, false};
    private volatile int[] downloadingCounts = new int[]{0, 0};

    /**
     * When set, forces one more exposure report on the next refresh that finds downloads, even if
     * the bar was already visible.
     */
    private boolean needSendExposeTrace;

    public DownloadingStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns the root, so container is this bar itself.
        this.container = LayoutInflater.from(getContext()).inflate(R.layout.afb, this, true);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Stays hidden until refreshVisibility finds a nonzero total.
        this.setVisibility(GONE);

        container.setBackgroundDrawable(SkinManager2.getInstance().getDrawable("skin_list_selector", R.drawable.skin_list_selector));
        actionButton = findViewById(R.id.h89);
        actionText = findViewById(R.id.h8_);
        animatedIcon = findViewById(R.id.h85);
        downloadIcon = findViewById(R.id.h86);
        pausedIcon = findViewById(R.id.h87);
        statusText = findViewById(R.id.h88);
        container.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        barHeight = getContext().getResources().getDimensionPixelSize(R.dimen.a7i);
        collapsedOffset = getContext().getResources().getDimensionPixelSize(R.dimen.a7h);

        active = true;
    }

    public void setStatusClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void resumeDownloading() {
        active = true;
        updateAnimation();
    }

    /**
     * Clears active so later updateAnimation calls keep the loop stopped until resumeDownloading.
     */
    public void pauseDownloading() {
        active = false;
        cancelAnimations();
    }

    public void onHostResume() {
        foreground = true;
        if (active) {
            updateAnimation();
        }
    }

    public void onHostPause() {
        foreground = false;
        cancelAnimations();
    }

    /**
     * True if any slot's flag is set; the loop always scans every slot.
     */
    public boolean hasDownloading() {
        boolean has = false;
        for (int i = 0; i < downloadingFlags.length; i++) {
            if (has || downloadingFlags[i]) {
                has = true;
            }
        }
        return has;
    }

    /**
     * Sums counts over all slots regardless of flags, e.g. counts {3, 2} give 5.
     */
    public int getTotalDownloadingNum() {
        int sum = 0;
        for (int i = 0; i < downloadingCounts.length; i++) {
            sum += downloadingCounts[i];
        }
        return sum;
    }

    public int getDownloadingNum(int mediaType) {
        return downloadingCounts[mediaType];
    }

    public boolean isDownloading(int mediaType) {
        return downloadingFlags[mediaType];
    }

    /**
     * Only stores the values; the caller must call refreshVisibility or updateStatusText to update
     * the UI.
     */
    public void setDownloadState(int mediaType, boolean downloading, int downloadingCount) {
        downloadingFlags[mediaType] = downloading;
        downloadingCounts[mediaType] = downloadingCount;
    }

    /**
     * Visibility depends on counts, not flags, so paused downloads with a count still keep the bar
     * shown. Returns whether it is shown.
     */
    public boolean refreshVisibility(boolean isTing) {
        if (getTotalDownloadingNum() > 0) {
            // getVisibility() is read before setVisibility, so the second argument is true only on
            // a hidden-to-shown transition.
            maybeSendExposeTrace(isTing, getVisibility() == GONE);
            setVisibility(VISIBLE);
            updateStatusText();
            return true;
        } else {
            setVisibility(GONE);
            cancelAnimations();
            return false;
        }
    }

    /**
     * Flags choose between the downloading and paused wording. For example, flags {true, false}
     * with counts {3, 2} give the song-only downloading text with the button labelled pause, and
     * the video count is ignored.
     */
    public void updateStatusText() {
        boolean has = hasDownloading();
        StringBuilder sb = new StringBuilder();
        int songDlNum = getDownloadingNum(0);
        int vdoDlNum = getDownloadingNum(1);
        boolean songDling = isDownloading(0);
        boolean vdoDling = isDownloading(1);
        if (has) {
            // With both types downloading, one button cannot toggle both, so it is hidden.
            if (songDling && vdoDling) {
                sb.append("正在下载").append(songDlNum).append("首单曲、").append(vdoDlNum).append("个视频");
                PlayerUtils.invisibleViews(actionButton);
            } else if (songDling) {
                sb.append("正在下载").append(songDlNum).append("首单曲");
                PlayerUtils.showViews(actionButton);
                actionText.setText("暂停");
            } else if (vdoDling) {
                sb.append("正在下载").append(vdoDlNum).append("个视频");
                PlayerUtils.showViews(actionButton);
                actionText.setText("暂停");
            }
        } else {
            // Nothing is flagged, so counts decide. If both are zero, the text ends up empty and
            // the button is left as it was.
            if (songDlNum > 0 && vdoDlNum > 0) {
                sb.append(songDlNum).append("首单曲、").append(vdoDlNum).append("个视频已暂停下载");
                PlayerUtils.invisibleViews(actionButton);
            } else if (songDlNum > 0 && vdoDlNum <= 0) {
                sb.append(songDlNum).append("首单曲已暂停下载");
                PlayerUtils.showViews(actionButton);
                actionText.setText("继续");
            } else if (songDlNum <= 0 && vdoDlNum > 0) {
                sb.append(vdoDlNum).append("个视频已暂停下载");
                PlayerUtils.showViews(actionButton);
                actionText.setText("继续");
            }
        }
        if (statusText != null) {
            statusText.setText(sb.toString());
        }
        // The download and animated icons show while anything downloads, and the paused icon shows
        // otherwise.
        if (downloadIcon != null) {
            downloadIcon.setVisibility(has ? View.VISIBLE : View.INVISIBLE);
        }
        if (animatedIcon != null) {
            animatedIcon.setVisibility(has ? View.VISIBLE : View.INVISIBLE);
        }
        if (pausedIcon != null) {
            pausedIcon.setVisibility(has ? View.INVISIBLE : View.VISIBLE);
        }
        updateAnimation();
    }

    /**
     * All three conditions must hold; otherwise any running loop is stopped and the icon is reset.
     */
    public void updateAnimation() {
        if (hasDownloading() && active && foreground) {
            startAnimation();
        } else {
            cancelAnimations();
        }
    }

    /**
     * Built lazily and only once; each animator's listener starts the other, forming an out → in →
     * out loop on animatedIcon.
     */
    private void createAnimators() {
        if (slideOutAnimator == null) {
            slideOutAnimator = ObjectAnimator.ofFloat(animatedIcon, "translationY", new float[]{0f, collapsedOffset});
            slideOutAnimator.setDuration(slideOutDuration);
            slideOutAnimator.setInterpolator(new EaseInterpolator2());
            slideOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // On a normal end, jump the icon to -barHeight and slide it back down, so it
                    // appears to re-enter from the top.
                    if (stopRequested) {
                        animatedIcon.setTranslationY(0f);
                    } else {
                        animatedIcon.setTranslationY(-barHeight);
                        slideInAnimator.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancel always leaves the icon at its resting position.
                    animatedIcon.setTranslationY(0f);
                }
            });
        }

        if (slideInAnimator == null) {
            // Slides from -barHeight back to 0.
            slideInAnimator = ObjectAnimator.ofFloat(animatedIcon, "translationY", new float[]{-barHeight, 0f});
            slideInAnimator.setDuration(slideInDuration);
            slideInAnimator.setInterpolator(new EaseInterpolator2());
            slideInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animatedIcon.setTranslationY(0f);
                    // Continue the loop only if no stop was requested during this run.
                    if (!stopRequested) {
                        slideOutAnimator.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    animatedIcon.setTranslationY(0f);
                }
            });
        }
    }

    public void startAnimation() {
        // Guard against starting a second loop while either half is still running.
        if ((slideOutAnimator == null || !slideOutAnimator.isRunning())
                && (slideInAnimator == null || !slideInAnimator.isRunning())) {
            // Must be cleared before starting, or the first end listener would stop the loop.
            stopRequested = false;
            createAnimators();
            slideOutAnimator.start();
        }
    }

    public void cancelAnimations() {
        // Set before cancel() because an Android Animator's cancel also fires onAnimationEnd,
        // which would otherwise start the other animator again.
        stopRequested = true;
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
        }
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
        }
        // Also covers the case where the animators were never created.
        if (animatedIcon != null
                && animatedIcon.getTranslationY() != 0f) {
            animatedIcon.setTranslationY(0f);
        }
    }

    public void setNeedSendExposeTrace(boolean needSendExposeTrace) {
        this.needSendExposeTrace = needSendExposeTrace;
    }

    /**
     * Does nothing when isTing is false. The flag is cleared before scheduling, so later refreshes
     * do not report again unless it is set anew.
     */
    private void maybeSendExposeTrace(boolean isTing, boolean isFirstTimeShown) {
        if (!isTing) {
            return;
        }
        if (isFirstTimeShown || needSendExposeTrace) {
            setNeedSendExposeTrace(false);
            // The report reads state when the task runs, so it reflects values at that time, not
            // at scheduling.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    reportExposeTrace();
                }
            });
        }
    }

    private void reportExposeTrace() {
        boolean songDling = isDownloading(0);
        boolean vdoDling = isDownloading(1);
        int songCount = getDownloadingNum(0);
        int vdoCount = getDownloadingNum(1);
        EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceKeys.DOWNLOADING_BAR_EXPOSE);
        // Each field is a state label, a colon and the count, e.g. the downloading label followed
        // by ":3".
        task.setIvar1((songDling ? "正在下载" : "暂停") + ":" + songCount);
        task.setIvarr2((vdoDling ? "正在下载" : "暂停") + ":" + vdoCount);
        StatisticsReporter.report(task);
    }

    /**
     * Same effect as cancelAnimations.
     */
    public void stopAnimation() {
        cancelAnimations();
    }

    /**
     * Any view other than the action button counts as a container click, and the bar itself, not
     * the clicked view, is passed.
     */
    public void onViewClicked(View v) {
        if (v.getId() != R.id.h89) {
            if (clickListener != null) {
                clickListener.onContainerClick(this);
            }
            return;
        }
        if (clickListener != null) {
            clickListener.onActionToggle(!hasDownloading());
        }
    }

    @Override
    public void updateSkin() {
        // Re-fetches the same selector background as initViews so a skin change takes effect.
        container.setBackgroundDrawable(SkinManager2.getInstance().getDrawable("skin_list_selector", R.drawable.skin_list_selector));
    }

    @Override
    public void onClick(View v) {
        // Collector failures are swallowed so click handling always continues.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
        }
        onViewClicked(v);
    }
}
