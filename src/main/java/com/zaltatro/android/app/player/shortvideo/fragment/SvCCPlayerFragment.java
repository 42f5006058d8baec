/*
 * Hosts one short video page in a pager-style player. On creation it finds the controller from its
 * parent fragment, fetches the video at the index given in its arguments, and builds a play
 * delegate, a front panel delegate and a live preview delegate. Lifecycle steps, visibility
 * changes, playback calls and bus events are forwarded to those delegates, each behind a null
 * check, so calls after destroyDelegates do nothing. Segment changes reported through SizeListener
 * rebind the panel and preview to the current segment's data and notify the controller.
 */
package com.zaltatro.android.app.player.shortvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerVideoFragment;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.CoverEvent;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.shortvideo.event.FirstFrameEvent;
import com.zaltatro.android.app.player.shortvideo.event.IndexedView;
import com.zaltatro.android.app.player.shortvideo.event.LikeEvent;
import com.zaltatro.android.app.player.shortvideo.ccplayview.SizeListener;
import com.zaltatro.android.app.player.shortvideo.ccplayview.v3.SvCCPlayDelegateV2;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.delegate2.LivePreviewDelegate;
import com.zaltatro.android.app.player.shortvideo.delegate2.ShortVideoFrontPanelDelegate;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.follow.FxFollowEvent;
import com.zaltatro.fanxing.shortvideo.download.DkDownloadManager;
import com.zaltatro.fanxing.shortvideo.event.DkAppInstallSuccess;

@FragmentId(id = 222768691)
public class SvCCPlayerFragment extends ShortVideoBaseFragment implements SizeListener {

    /**
     * Returns true only when the live preview delegate exists and reports its live view as shown;
     * before initDelegates or after destroyDelegates it returns false.
     */
    @Override
    public boolean isPlaybackAllowed() {
        boolean z;
        if (mLivePreviewDelegate != null && mLivePreviewDelegate.isLiveViewShown()) {
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    /**
     * Last segment indices from onSizeMeasured; both stay 0 until the first callback and are reset
     * to 0 by destroyDelegates.
     */
    private int oldSegIndex;
    private int newSegIndex;
    public final String tag = "SvCCPlayerFragment";
    private boolean viewCreated = false;

    /**
     * Stays -1 when the fragment has no arguments; otherwise it is read in loadVideoFromArguments
     * and handed to the play delegate and the controller.
     */
    private int index = -1;
    private SvCCPlayDelegateV2 mSvCCVideoPlayDelegate;
    private LivePreviewDelegate mLivePreviewDelegate;
    private ShortVideoFrontPanelDelegate panelDelegate;
    private SvCCVideo mSvCCVideo;
    private SvPlayerController mPlayerFuncDelegate;
    /**
     * Holds a listener given before the play delegate exists; initDelegates applies it once the
     * delegate is built.
     */
    private SvCCPlayDelegateV2.BeforeStartPlayListener delegateListener;
    /**
     * Guards dispatchPause and dispatchResume so each runs its work only once per state change.
     */
    private boolean mIsResumed = false;
    private View rootView;

    public SvCCPlayerFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: loadVideoFromArguments needs the controller resolved here, and
        // initDelegates needs the index read there, or the play delegate would get -1.
        resolveFuncDelegate();
        loadVideoFromArguments();
        initDelegates();
        if (DebugLog.enabled) {
            DebugLog.d(tag, "onCreate: index=" + index + "->this=" + describeState());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No root is passed, so the container's layout params are not applied and the view is not
        // attached here.
        return inflater.inflate(R.layout.cix, null);
    }

    @Override
    protected String getClassTag() {
        return getClass().getName();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Delegates get the view before the video is bound, so setCCVideo has views to draw into.
        attachView(rootView);
        bindInitialVideo();
        // Re-applies the current hint now that the delegates have views, since a hint set earlier
        // reached them before their views existed.
        refreshUserVisibleHint();
        viewCreated = true;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Calls the base dispatchResume directly rather than the override below, so mIsResumed and
        // the live preview are left untouched on this path.
        super.dispatchResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyDelegates();
    }

    /**
     * 暂停
     */
    @Override
    protected void dispatchPause() {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.d(tag, "doPause : mIsResumed=" + mIsResumed + ",index=" + index);
        }
        // A second pause without a resume in between returns here and does not pause the live
        // preview again.
        if (!mIsResumed) {
            return;
        }
        mIsResumed = false;
        super.dispatchPause();
        if (mLivePreviewDelegate != null) {
            mLivePreviewDelegate.onPause();
        }
    }

    /**
     * 恢复
     */
    @Override
    protected void dispatchResume() {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.d(tag, "doResume : mIsResumed=" + mIsResumed + ",index=" + index);
        }
        // A repeated resume returns here, so the base resume and the live preview's onResume run
        // once per pause.
        if (mIsResumed) {
            return;
        }
        mIsResumed = true;
        super.dispatchResume();
        if (mLivePreviewDelegate != null) {
            mLivePreviewDelegate.onResume();
        }
    }

    /**
     * onDestroyView中调用，释放资源
     */
    public void destroyDelegates() {
        // Delegates are torn down and then nulled, so the guarded methods below do nothing until
        // onCreate builds new ones.
        if (mSvCCVideo != null) {
            mSvCCVideo = null;
        }
        viewCreated = false;
        oldSegIndex = newSegIndex = 0;
        index = -1;
        if (mLivePreviewDelegate != null) {
            mLivePreviewDelegate.onDestroy();
            mLivePreviewDelegate = null;
        }
        if (panelDelegate != null) {
            panelDelegate.release();
            panelDelegate = null;
        }
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.onDestroy();
            mSvCCVideoPlayDelegate = null;
        }
        mPlayerFuncDelegate = null;
        mIsResumed = false;
    }

    /**
     * 获取管理者
     */
    private void resolveFuncDelegate() {
        // Falls back to getCurrentFragment when there is no parent; if neither is a PlayerFragment
        // or PlayerVideoFragment the controller stays null and no video is loaded.
        Fragment parent = getParentFragment();
        if (parent == null) {
            parent = getCurrentFragment();
        }
        if (parent instanceof PlayerFragment) {
            PlayerFragment fragment = (PlayerFragment) parent;
            mPlayerFuncDelegate = fragment.getFuncHelper();
        } else if (parent instanceof PlayerVideoFragment) {
            PlayerVideoFragment fragment = (PlayerVideoFragment) parent;
            mPlayerFuncDelegate = fragment.getFuncDelegate();
        }
    }

    private void initDelegates() {
        // The play delegate receives this fragment as its SizeListener, which is how
        // onSizeMeasured is called.
        mSvCCVideoPlayDelegate = new SvCCPlayDelegateV2(this, index);
        mSvCCVideoPlayDelegate.setSyncListener(this);
        if (delegateListener != null) {
            mSvCCVideoPlayDelegate.setBeforeStartPlayListener(delegateListener);
        }
        panelDelegate = new ShortVideoFrontPanelDelegate(this);
        // The live preview is not added as a callback; it is driven directly from dispatchPause,
        // dispatchResume and setUserVisibleHint.
        mLivePreviewDelegate = new LivePreviewDelegate(this);
        addCallback(mSvCCVideoPlayDelegate);
        addCallback(panelDelegate);
    }

    private void bindInitialVideo() {
        // Binds only when the video has at least one info entry, and then with autoPlay true.
        if (mSvCCVideo != null && mSvCCVideo.mVideoInfos != null && mSvCCVideo.mVideoInfos.size() > 0) {
            setVideo(mSvCCVideo, true);
        }
    }
    public void setVideo(SvCCVideo svVideo, boolean autoPlay) {
        if (svVideo == null) {
            return;
        }
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.setCCVideo(svVideo, autoPlay);
        }
    }

    private void refreshUserVisibleHint() {
        // Passing the current hint back through the override pushes it to every delegate created
        // since.
        setUserVisibleHint(getUserVisibleHint());
    }

    private void loadVideoFromArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing, so a bundle without it gives index
            // 0, not -1.
            index = bundle.getInt("key_sv_cc_video_index");
        }
        // Without a controller mSvCCVideo stays null, and bindInitialVideo then binds nothing.
        if (mPlayerFuncDelegate != null) {
            mSvCCVideo = mPlayerFuncDelegate.getVideoAt(index);
            if (DebugLog.isDebugEnabled()) {
                DebugLog.d(tag, "mSvCCVideo: " + mSvCCVideo);
            }
        }
    }
    private void attachView(View view) {
        if (DebugLog.enabled) {
            DebugLog.log(tag, "attachView: " + index);
        }
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.onViewCreated(view);
        }
        if (panelDelegate != null) {
            panelDelegate.onViewCreated(view);
        }
        if (mLivePreviewDelegate != null) {
            mLivePreviewDelegate.onViewCreated(view);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility is ANDed with PlayerSettings.isLongAudio(): a visible page with that setting
        // false is reported as not visible to the base class and to all three delegates.
        isVisibleToUser = isVisibleToUser && PlayerSettings.isLongAudio();
        super.setUserVisibleHint(isVisibleToUser);
        if (DebugLog.enabled) {
            DebugLog.log(tag, "setUserVisibleHint:" + isVisibleToUser + " " + index + " mVideoDelegate=" + (mSvCCVideoPlayDelegate != null));
        }
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.setUserVisibleHint(isVisibleToUser, false);
        }
        if (panelDelegate != null) {
            panelDelegate.onPageVisible(isVisibleToUser);
        }
        if (mLivePreviewDelegate != null) {
            mLivePreviewDelegate.setVisible(isVisibleToUser);
        }
    }

    @Override
    public void onSizeMeasured(int oldSegIndex, int newSegIndex) {
        // Stored so getCurrentSegmentInfo and describeState reflect the segment the play delegate
        // last reported.
        this.oldSegIndex = oldSegIndex;
        this.newSegIndex = newSegIndex;
        if (DebugLog.isDebugEnabled()) {
            DebugLog.log(tag, "onSegmentChanged:" + describeState());
        }
        if (mSvCCVideo != null) {
            SvCCSegmentVideoInfo segInfo = mSvCCVideo.getSegVideoInfo(newSegIndex);
            if (segInfo != null) {
                SvVideoInfoEntity.DataBean dataBean = segInfo.getCurPlayVideoInfo();
                // The reporter's current data is set only by the visible page, so off-screen pages
                // in the pager do not overwrite it.
                if (this.getUserVisibleHint()) {
                    ShortVideoReporter.setCurrentData(dataBean);
                }
                if (panelDelegate != null) {
                    panelDelegate.bindVideoInfo(dataBean);
                }
                if (mLivePreviewDelegate != null) {
                    mLivePreviewDelegate.bindOpus(dataBean);
                }
            }
            //通知变化
            if (mPlayerFuncDelegate != null) {
                // Runs whenever a video is present, even when segInfo is null, so the controller
                // may receive a null segment.
                mPlayerFuncDelegate.updateSegment(index, getUserVisibleHint(), segInfo);
            }
        }
    }

    public void startPlayback() {
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.pausePlay();
        }
    }

    public void stopPlayback() {
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.resumePlay();
        }
    }

    public void seekTo(long position) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.log(tag, "seekTo: " + position + describeState());
        }
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.onPositionChanged(position);
        }
    }

    public void seekForward(long position) {
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.onPositionSeeked(position);
        }
    }

    public void seekBackward(long position) {
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.onPlayTimeUpdate(position);
        }
    }

    public void release() {
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.resetVideoCover();
        }
        if (panelDelegate != null) {
            panelDelegate.clearVideoInfo();
        }
        if (mLivePreviewDelegate != null) {
            mLivePreviewDelegate.releasePlayer();
        }
        if (mSvCCVideo != null) {
            // The video is cleaned and dropped while the delegates stay, so setVideo can bind a
            // new video to this fragment afterwards.
            mSvCCVideo.clean();
            mSvCCVideo = null;
        }
    }

    public void resetState() {
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.stopPlay();
        }
    }

    public void onEventMainThread(LikeEvent likeEvent) {
        if (likeEvent == null) {
            return;
        }
        // A like is applied only on the visible page and only when the event's id and key match
        // the video shown in the panel.
        if (panelDelegate != null
                && getUserVisibleHint()
                && panelDelegate.isSameVideo(likeEvent.videoId, likeEvent.videoKey)) {
            panelDelegate.onLikeClicked(likeEvent.type, likeEvent.x, likeEvent.y);
        }

    }

    public void onEventMainThread(CoverEvent coverEvent) {
        if (coverEvent == null) {
            return;
        }
        // Only the visible page shows its cover.
        if (mSvCCVideoPlayDelegate != null && getUserVisibleHint()) {
            mSvCCVideoPlayDelegate.showCover();
        }
    }

    public void onEventMainThread(IndexedView indexedView) {
        if (panelDelegate != null) {
            panelDelegate.updateDownloadState(indexedView.position, indexedView.view);
        }
    }

    public void onEventMainThread(DkAppInstallSuccess installSuccess) {
        // Sets the download source and then refreshes the panel's download state with the same
        // constant as position and no view.
        DkDownloadManager.getInstance().setDownloadSource(4);
        if (panelDelegate != null) {
            panelDelegate.updateDownloadState(4, null);
        }
    }

    public void onEventMainThread(FirstFrameEvent ffe) {
        if (mLivePreviewDelegate != null && ffe != null) {
            mLivePreviewDelegate.scheduleFirstFrameCheck();
        }
    }

    public void onEventMainThread(FxFollowEvent followEvent) {
        // Logs before the null check, so a null event is still logged.
        if (DebugLog.enabled) {
            DebugLog.log(tag, "onEventMainThread: FxFollowEvent" + describeState());
        }
        if (followEvent == null) {
            return;
        }
        if (panelDelegate != null) {
            panelDelegate.updateFollowState(followEvent.userId, followEvent.followState, false);
        }
    }

    public SvCCSegmentVideoInfo getCurrentSegmentInfo() {
        if (mSvCCVideo != null) {
            // Uses the index from the last onSizeMeasured, which is 0 before any callback.
            return mSvCCVideo.getSegVideoInfo(newSegIndex);
        }
        return null;
    }

    public void setAutoPlay(boolean isFirstPlay) {
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.reportPlayStarted(isFirstPlay);
        }
    }

    public void refreshVideo() {
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.reportPlayPaused();
        }
    }

    public void clearDelegate() {
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.reportPlayAborted();
        }
    }

    public void recoverState() {
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.reportPlayFinished();
        }
    }

    /**
     * 只注册一次，所有实例共用同一个标记
     */
    public void registerEventBus() {
        if (!registered) {
            DataCollector.getInstance().register(this);
            registered = true;
        }
    }
    private static boolean registered = false;
    public void setPlayDelegateListener(SvCCPlayDelegateV2.BeforeStartPlayListener delegateListener) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.log("SvCCVideoVerticalPagerAdapter", "SvCCPlayerFragment mSvCCVideoPlayDelegate = " + mSvCCVideoPlayDelegate);
        }
        // When the delegate already exists the listener goes straight to it and the field is not
        // updated.
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.setBeforeStartPlayListener(delegateListener);
        } else {
            this.delegateListener = delegateListener;
        }
    }

    /**
     * Clears both the stored listener and the one on the delegate, so neither path keeps a
     * reference after onDestroy.
     */
    public void unbindListener() {
        delegateListener = null;
        if (mSvCCVideoPlayDelegate != null) {
            mSvCCVideoPlayDelegate.setBeforeStartPlayListener(null);
        }
    }
    /**
     * 状态描述，用于日志
     */
    public String describeState() {
        // When no video is held, the string concatenation renders countSize and dataHash as
        // "null".
        String state = " SVCPF={"
                + "isVisibleToUser=" + getUserVisibleHint()
                + ",index=" + index
                + ",mViewCreate=" + viewCreated
                + ",mOldSegIndex=" + oldSegIndex
                + ",mNewSegIndex=" + newSegIndex
                + ",countSize=" + (mSvCCVideo != null ? mSvCCVideo.getSize() : null)
                + ",dataHash=" + (mSvCCVideo != null ? mSvCCVideo.hashCode() : null)
                + "}";
        return state;
    }
}
