package com.zaltatro.android.ads.feev4.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.zaltatro.android.ads.feev4.model.FeeV4Models;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.musicfees.ui.event.MusicFeesEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.tasksys.TaskSysManager;
import com.zaltatro.framework.tasksys.coupon.MetricsTypeCouponTask;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Plays the in-house videos of the reward-video screen one after another, from the given index.
 * The first video watched to its end earns the reward; after the last one the screen closes.
 */
public class FeeV4InnerVideoFragment extends FeeV4CommonFragment {

    private DelegateFragment parentFragment;
    private List<FeeV4Models.AdResult.VideoItem> videos;
    private int index;
    private String taskId;
    /** true: the reward is claimed when the screen closes. */
    private boolean finishOnComplete;

    private VideoView videoView;
    private boolean rewarded;
    private long startTime;
    private long watchDuration;

    /** Must be called before the view is created. */
    public void setParams(DelegateFragment parentFragment, List<FeeV4Models.AdResult.VideoItem> videos, int index,
                          String taskId, boolean finishOnComplete) {
        this.parentFragment = parentFragment;
        this.videos = videos;
        this.index = index;
        this.taskId = taskId;
        this.finishOnComplete = finishOnComplete;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        videoView = new VideoView(inflater.getContext());
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (parentFragment != null) {
                    parentFragment.dismissProgressDialog();
                }
                startTime = System.currentTimeMillis();
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                watchDuration += System.currentTimeMillis() - startTime;
                if (!rewarded) {
                    rewarded = true;
                    TaskSysManager.getInstance().submit(5, new MetricsTypeCouponTask(5));
                    StatisticsReporter.reportTrace(EasyTraceKeys.FEE_VIDEO_REWARD);
                }
                index++;
                if (!playCurrent()) {
                    reportAndClose();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                index++;
                if (!playCurrent()) {
                    reportAndClose();
                }
                return true;
            }
        });
        if (!playCurrent()) {
            reportAndClose();
        }
    }

    /** Starts the video at index; false when there is none left. */
    private boolean playCurrent() {
        while (videos != null && index >= 0 && index < videos.size()) {
            FeeV4Models.AdResult.VideoItem item = videos.get(index);
            if (item != null && !TextUtils.isEmpty(item.getVideoUrl())) {
                videoView.setVideoURI(Uri.parse(item.getVideoUrl()));
                return true;
            }
            index++;
        }
        return false;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            watchDuration += System.currentTimeMillis() - startTime;
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (videoView != null && !videoView.isPlaying() && videoView.getCurrentPosition() > 0) {
            startTime = System.currentTimeMillis();
            videoView.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    boolean isRewarded() {
        return rewarded;
    }

    private void reportAndClose() {
        StatisticsEvent event = new StatisticsEvent(getContext(), EasyTraceKeys.FEE_VIDEO_CLOSE)
                .setIvarr2(watchDuration + "")
                .setFs(rewarded ? "完整播放" : "未完整播放");
        event.setSyncTrace();
        StatisticsReporter.report(event);
        if (finishOnComplete) {
            EventBus.getDefault().post(new MusicFeesEvent(false, watchDuration, rewarded));
        }
        if (parentFragment != null) {
            parentFragment.finishWithoutAnimation();
        } else {
            finish();
        }
        if (getActivity() != null && !(getActivity() instanceof MediaActivity)) {
            getActivity().finish();
        }
    }
}
