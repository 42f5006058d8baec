/*
 * Plays videos attached to comments inside a list and reports playback statistics. The player is
 * created lazily on the first bindVideoItem, sized from that item view and attached to the window
 * decor view. Scroll callbacks then move it, and an idle scroll stops it once the bound row leaves
 * the visible range. Play and stop callbacks record start times in a map keyed by the video bean's
 * hash and report the elapsed time on stop. State changes are reported as well. onDestroy releases
 * both the player and its host.
 */
package com.zaltatro.android.app.common.comment;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.VideoCommentFrame;
import com.zaltatro.android.app.player.comment.AbsCommentTabMainFragment;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.topic.TopicMainFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract.MomentsZoneData;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload.MvQualityHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsVideoHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsVideoListener;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.HashMap;
import java.util.Map;

public class CommentListController {
    private VideoCommentFrame videoPlayHelper;
    private MomentsPlayerView momentsPresenter;
    /**
     * Adapter position of the last bound video row; -1 until the first bind.
     */
    private int lastBoundPosition = -1;
    private ListAdapter listAdapter;
    private MomentsZoneData momentsAdapterHelper;
    private DelegateFragment fragment;
    /**
     * Start times from SystemClock.elapsedRealtime; access is synchronized on this controller.
     */
    private Map<String, Long> exposureTimeMap = new HashMap<>();
    private ViewGroup container;

    public CommentListController(DelegateFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.container = container;
    }

    /**
     * Returns without creating anything when fragment is null, which leaves momentsPresenter null.
     */
    private void initVideoView(int width, int height) {
        if (fragment == null) {
            return;
        }
        videoPlayHelper = new VideoCommentFrame(fragment, width, height);
        momentsPresenter = videoPlayHelper;
        ViewGroup topContainer = (ViewGroup) fragment.getActivity().getWindow().getDecorView();
        momentsPresenter.attach(topContainer, container);
        // The host wraps a video host for the fragment with quality handling and has autoplay
        // turned off, so playback starts only through play() in bindVideoItem.
        momentsAdapterHelper = new MvQualityHost(new MomentsVideoHost(this.fragment), videoPlayHelper);
        ((MvQualityHost) momentsAdapterHelper).setAutoPlay(false);
        videoPlayHelper.setPlayerCallback(new MomentsVideoListener.Callback() {

            @Override
            public void onSizeChanged(int playerWidth, int playerHeight) {

            }

            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayPause() {

            }

            @Override
            public void onPlayResume() {

            }

            @Override
            public void onPlayComplete() {

            }
        });
        // Play and stop events drive the exposure timer, and every state change is reported with
        // its state string.
        videoPlayHelper.setCallback(new VideoCommentFrame.Callback() {
            @Override
            public void onStateChange(VideoBean bean, String state) {
                traceVideoEvent(bean, EasyTraceKeys.COMMENT_VIDEO_STATE_CHANGE, state, null);
            }

            @Override
            public void onPlay(VideoBean bean) {
                recordExposureStart(bean);
            }

            @Override
            public void onStop(VideoBean bean) {
                recordExposureEnd(bean);
            }
        });
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Returns false until a video has been bound and the host exists.
        return momentsAdapterHelper != null && momentsAdapterHelper.onKeyDown(keyCode, event);
    }

    public void resumePlayback() {
        if (momentsPresenter != null) {
            momentsPresenter.resumePlay();
        }
    }

    public void stopPlayback() {
        if (momentsPresenter != null) {
            momentsPresenter.stopPlay();
        }
    }

    public void setListAdapter(ListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }

    /**
     * The first call creates the player at the view's measured size, and later calls resize it.
     * The bean gets the size, the comment and a visible-comment index used in statistics.
     */
    public void bindVideoItem(CommentEntity commentEntity, VideoBean bean, View view, int position) {
        if (momentsPresenter == null) {
            initVideoView(view.getMeasuredWidth(), view.getMeasuredHeight());
        } else if (videoPlayHelper != null) {
            videoPlayHelper.updateSize(view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        bean.viewWidth = view.getMeasuredWidth();
        bean.viewHeight = view.getMeasuredHeight();
        bean.extParcelable = commentEntity;
        bean.posInList = CommentUtils.countVisibleComments(position, listAdapter);
        momentsPresenter.play(bean, (ViewGroup) view);
        // Remembered so onScrollStateChanged can tell whether this row is still visible.
        lastBoundPosition = position;
    }

    /**
     * Same effect as onScroll.
     */
    public void setVideoPosition(int position) {
        if (momentsPresenter != null) {
            momentsPresenter.onScrollChanged(position);
        }
    }

    /** The list scrolled: the player follows; position is 0 where no absolute offset is needed. */
    public void onScroll(int position) {
        if (momentsPresenter != null) {
            momentsPresenter.onScrollChanged(position);
        }
    }

    public void onScrollStateChanged(ListView lv, int scrollState) {
        // Visibility is checked only once scrolling has settled.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE || lv == null) {
            return;
        }
        // Header rows are subtracted to compare with adapter positions. For example, with 2
        // headers and visible list positions 3 to 8, the range is 1 to 6, so a bound position of 0
        // stops playback.
        int firstPosition = lv.getFirstVisiblePosition() - lv.getHeaderViewsCount();
        int lastPosition = lv.getLastVisiblePosition() - lv.getHeaderViewsCount();
        if (lastBoundPosition < firstPosition || lastBoundPosition > lastPosition) {
            if (momentsPresenter != null) {
                momentsPresenter.stopPlay();
            }
        }
    }

    public void onDestroy() {
        if (videoPlayHelper != null) {
            videoPlayHelper.release();
        }
        if (momentsAdapterHelper != null) {
            momentsAdapterHelper.release();
        }
    }

    /**
     * A second start for the same bean before its stop overwrites the earlier start time.
     */
    protected void recordExposureStart(VideoBean videoBean) {
        String key = getVideoKey(videoBean);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (this) {
            exposureTimeMap.put(key, SystemClock.elapsedRealtime());
        }
    }

    private String getVideoKey(VideoBean videoBean) {
        if (videoBean == null) {
            return null;
        }
        // The key is the bean's hashCode as text, so two beans with equal hashes share one timer
        // entry.
        return String.valueOf(videoBean.hashCode());
    }

    protected void recordExposureEnd(VideoBean videoBean) {
        String key = getVideoKey(videoBean);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (this) {
            // A stop without a matching start reports nothing.
            if (!exposureTimeMap.containsKey(key)) {
                return;
            }
            long startTime = exposureTimeMap.get(key);
            // Removing the entry means each start is reported at most once.
            exposureTimeMap.remove(key);
            long spt = SystemClock.elapsedRealtime() - startTime;
            // The elapsed time is clamped at zero. For example, a start at 1000 and a stop at 4500
            // report "3500".
            traceVideoEvent(videoBean, EasyTraceKeys.COMMENT_VIDEO_PLAY_TIME, null, String.valueOf(Math.max(0, spt)));
        }
    }

    protected String getPageName() {
        if (fragment instanceof AbsCommentTabMainFragment) {
            return "评论列表页";
        } else if (fragment instanceof CommentDetailFragment) {
            return "评论详情页";
        } else if (fragment instanceof TopicMainFragment) {
            return "话题汇聚页";
        } else {
            // An empty name makes traceVideoEvent leave the page field unset.
            return "";
        }
    }

    private void traceVideoEvent(VideoBean videoBean, EasyTraceEvent traceEvent,
            String absSvar5, String spt) {
        if (videoBean == null || traceEvent == null) {
            return;
        }
        StatisticsEvent task = new StatisticsEvent(KGCommonApplication.getContext(), traceEvent);
        task.setSvar2(String.valueOf(videoBean.videoId));
        task.setAbsSvar3(String.valueOf(videoBean.videoDuration));
        CommentEntity commentEntity = null;
        // Comment data is present only when bindVideoItem stored a CommentEntity on the bean.
        if (videoBean.extParcelable instanceof CommentEntity) {
            commentEntity = (CommentEntity) videoBean.extParcelable;
        }
        if (commentEntity != null) {
            task.setSvar1(commentEntity.buildItemExposeFormatedData(true,
                    videoBean.posInList));
            task.setSty(CommentStatUtil.getSongTypeLabel(commentEntity.moduleCode));
        }
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            task.setFo(pageName);
        }
        if (!TextUtils.isEmpty(absSvar5)) {
            task.setAbsSvar5(absSvar5);
        }
        if (!TextUtils.isEmpty(spt)) {
            task.setSpt(spt);
        }
        StatisticsReporter.report(task);
    }
}
