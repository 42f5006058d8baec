/*
 * Feeds a list of CC short videos into the vertical pager, one SvCCPlayerFragment per video, and
 * forwards playback commands to the page the user currently sees. getItem reuses a held or cached
 * fragment where it can, then hands it its video and index as arguments. Most commands find the
 * current page through findUserVisibleIndex, which scans for the fragment whose user-visible hint
 * setPrimaryItem turned on, and then act on that page or on it and its two neighbours. The video
 * list is read and replaced under lock, while the fragment list is read without it.
 */
package com.zaltatro.android.app.player.shortvideo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zaltatro.android.app.player.shortvideo.ccplayview.v3.SvCCPlayDelegateV2;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.fragment.SvCCPlayerFragment;
import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装该viewpager多fragment的管理
 *
 */
public class SvCCVideoVerticalPagerAdapter extends ShortVideoFragmentStatePagerAdapter {

    /**
     * Page data: its size is the page count, and page n shows element n.
     */
    private final List<SvCCVideo> videoList = new ArrayList<>();

    private final Object lock = new Object();
    /**
     * Kept only when no visible page existed at the time it was set; getItem passes it to each
     * page it builds.
     */
    private SvCCPlayDelegateV2.BeforeStartPlayListener beforePlayListener;

    public SvCCVideoVerticalPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        setRefreshEnabled(false);
    }

    @Override
    public Fragment getItem(int position) {
        SvCCPlayerFragment fragment = null;

        ArrayList<Fragment> fragmentList = getFragments();
        if (fragmentList != null && fragmentList.size() > position + 1) {
            fragment = (SvCCPlayerFragment) fragmentList.get(position);
        }

        // Order of preference is the fragment already in the slot, then the head of the cache,
        // then a new instance.
        if (fragment == null) {
            fragment = getFragmentFromCache();
        }

        if (fragment == null) {
            fragment = new SvCCPlayerFragment();
        }

        if (DebugLog.logEnabled) {
            DebugLog.logDebug("SvCCVideoVerticalPagerAdapter", "getItem: index=" + position + " fragment=" + fragment + fragment.getState());
        }

        if (beforePlayListener != null) {
            fragment.setPlayDelegateListener(beforePlayListener);
        }
        // Arguments are rebuilt on every call, so a reused fragment is pointed at the video for
        // its new position. videoList.get(position) needs position to be below getCount.
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("key_sv_cc_video_info", videoList.get(position));
        mBundle.putInt("key_sv_cc_video_index", position);
        fragment.setArguments(mBundle);
        return fragment;
    }

    private SvCCPlayerFragment getFragmentFromCache() {
        // Only the first cached entry is looked at. If its fragment is gone or its state is not 0,
        // null is returned even when later entries exist, and that entry stays in the cache.
        if (cachedFragments != null && cachedFragments.size() > 0) {
            WeakReference<Fragment> ref = cachedFragments.get(0);
            Fragment fragment = ref.get();
            if (fragment instanceof SvCCPlayerFragment) {
                SvCCPlayerFragment oldFragment = (SvCCPlayerFragment) fragment;
                int state = oldFragment.getState();
                if (DebugLog.logEnabled) {
                    DebugLog.logInfo("SvCCVideoVerticalPagerAdapter",
                            "getFragmentFromCache: state=" + state + " mCacheFragmentsSize=" + cachedFragments.size());
                }
                if (state == 0) {
                    // Taking the fragment out of the cache keeps it from being handed to a second
                    // page.
                    cachedFragments.remove(ref);
                    return oldFragment;
                }
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        synchronized (lock) {
            return videoList.size();
        }
    }

    /** Whether the pager holds no video. */
    public boolean isEmptyState() {
        synchronized (lock) {
            return videoList.isEmpty();
        }
    }

    /**
     * 设置视频信息,会出发整个列表的刷新
     */
    public void setVideoList(List<SvCCVideo> videoList) {
        synchronized (lock) {
            this.videoList.clear();
            this.videoList.addAll(videoList);
            // Notifying while holding the lock keeps other threads from changing the list while
            // the pager re-reads it. getCount on this same thread still enters, because Java
            // monitors are reentrant.
            notifyDataSetChanged();
        }
    }

    public void appendVideoList(List<SvCCVideo> list) {
        synchronized (lock) {
            this.videoList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void pauseCurrentVideo() {
        SvCCPlayerFragment fragment = getFragmentAt(findUserVisibleIndex());
        if (fragment != null) {
            fragment.startPlayback();
        }
    }

    /**
     * 释放当前的播放器
     */
    public void releaseCurrentVideo() {
        SvCCPlayerFragment fragment = getFragmentAt(findUserVisibleIndex());
        if (fragment != null) {
            fragment.stopPlayback();
        }
    }

    public void onPauseCurrent() {
        SvCCPlayerFragment fragment = getFragmentAt(findUserVisibleIndex());
        if (fragment != null) {
            fragment.onFragmentPause();
        }
    }

    public void onResumeCurrent() {
        SvCCPlayerFragment fragment = getFragmentAt(findUserVisibleIndex());
        if (fragment != null) {
            fragment.onFragmentResume();
        }
    }

    public void seekNearbyVideos(long posMills) {
        int curIndex = findUserVisibleIndex();
        // Covers the visible page and one page on each side, so visible page 4 gives 3, 4 and 5.
        // With no visible page (-1) it tries -2, -1 and 0, and getFragmentAt returns null for the
        // out-of-range ones.
        for (int i = curIndex - 1; i < curIndex + 2; i++) {
            SvCCPlayerFragment fragment = getFragmentAt(i);
            if (fragment != null) {
                fragment.seekTo(posMills);
            }
        }
    }

    public SvCCPlayerFragment getFragmentAt(int index) {
        ArrayList<Fragment> fragments = getFragments();
        // Returns null for negative indices, indices past the list, null slots and other fragment
        // types, so callers can pass the -1 from findUserVisibleIndex directly.
        if (fragments != null && index > -1 && index < fragments.size()) {
            Fragment fragment = fragments.get(index);
            if (fragment instanceof SvCCPlayerFragment) {
                return (SvCCPlayerFragment) fragment;
            }
        }
        return null;
    }

    /**
     * 同步视频信息
     */
    public void syncPts(int curIndex, long pos) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("SvCCVideoVerticalPagerAdapter", "synShortVideoPts curIndex: " + curIndex + ",pos=" + pos);
        }

        SvCCPlayerFragment fragment = getFragmentAt(curIndex);
        Fragment primaryFragment = getPrimaryFragment();
        // The caller's index is used only when its fragment is the primary one; otherwise the
        // visible page's index replaces it. For example, caller index 2 while page 3 is shown runs
        // the loop over 2, 3 and 4.
        if (primaryFragment != fragment || primaryFragment == null) {
            curIndex = findUserVisibleIndex();
        }

        for (int i = curIndex - 1; i < curIndex + 2; ++i) {
            SvCCPlayerFragment currentFragment = getFragmentAt(i);
            if (currentFragment != null) {
                currentFragment.seekForward(pos);
            }
        }
    }

    /*
     * 同步视频信息
     */
    public void updateNeighborPts(int curIndex, long pos) {
        SvCCPlayerFragment fragment = getFragmentAt(curIndex);
        Fragment primaryFragment = getPrimaryFragment();
        if (primaryFragment != fragment || primaryFragment == null) {
            curIndex = findUserVisibleIndex();
        }

        for (int i = curIndex - 1; i < curIndex + 2; ++i) {
            // Unlike syncPts, the centre page is skipped and only its neighbours are moved back.
            if (i != curIndex) {
                SvCCPlayerFragment currentFragment = getFragmentAt(i);
                if (currentFragment != null) {
                    currentFragment.seekBackward(pos);
                }
            }
        }
    }

    public int findUserVisibleIndex() {
        ArrayList<Fragment> fragments = getFragments();
        int index = -1;
        if (fragments != null && !fragments.isEmpty()) {
            int position = -1;

            // position counts every slot, null ones included, so the result is a page index; the
            // first match wins.
            for (Fragment fragment : fragments) {
                position++;
                if (fragment != null && fragment instanceof SvCCPlayerFragment && fragment.getUserVisibleHint()) {
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.logInfo("SvCCVideoVerticalPagerAdapter", "findUserVisibleIndex found: " + position);
                    }
                    index = position;
                    break;
                }
            }

            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("SvCCVideoVerticalPagerAdapter", "findUserVisibleIndex: " + index);
            }
        }
        return index;
    }

    public void pauseAll() {
        ArrayList<Fragment> fragments = getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof SvCCPlayerFragment) {
                ((SvCCPlayerFragment) fragment).release();
            }
        }
    }

    /**
     * 重置当前播放器
     */
    public void resetCurrentVideo() {
        synchronized (lock) {
            videoList.clear();
            notifyDataSetChanged();
            // The release goes through the weak primary reference, so nothing is released if that
            // fragment has already been collected.
            if (getPrimaryFragment() instanceof SvCCPlayerFragment) {
                ((SvCCPlayerFragment) getPrimaryFragment()).release();
            }
        }
    }

    public void clearAll() {
        synchronized (lock) {
            videoList.clear();
            // Force refresh is on only for this one notify, so the pager rebuilds its pages for
            // the empty list while later notifies behave as usual. The cache and primary reference
            // are dropped afterwards.
            setForceRefresh(true);
            notifyDataSetChanged();
            setForceRefresh(false);
            clearCache();
        }
    }

    public void stopAndReleaseAll() {
        ArrayList<Fragment> fragments = getFragments();

        int size = fragments != null ? fragments.size() : 0;
        // With no page slots the method returns before reaching the cache, so cached fragments
        // keep their state in that case.
        if (size == 0) {
            return;
        }

        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof SvCCPlayerFragment) {
                ((SvCCPlayerFragment) fragment).resetState();
            }
        }

        int stopAndReleasePlayer = 0;
        for (WeakReference<Fragment> weakReference : cachedFragments) {
            if (weakReference == null) {
                continue;
            }
            Fragment fragment = weakReference.get();
            if (fragment instanceof SvCCPlayerFragment) {
                // Counts only cached fragments still alive, for the log below.
                stopAndReleasePlayer++;
                ((SvCCPlayerFragment) fragment).resetState();
            }
        }

        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("SvCCVideoVerticalPagerAdapter", "mCacheFragments: stopAndReleasePlayer=" + stopAndReleasePlayer);
        }
    }

    public SvVideoInfoEntity.DataBean getCurrentVideoInfo() {
        SvCCPlayerFragment fragment = getFragmentAt(findUserVisibleIndex());
        if (fragment != null) {
            SvCCSegmentVideoInfo curVideoInfo = fragment.getCurrentSegmentInfo();
            if (curVideoInfo != null) {
                return curVideoInfo.getCurPlayVideoInfo();
            }
        }
        return null;
    }

    public void setCurrentFlag(boolean isPlay) {
        SvCCPlayerFragment fragment = getFragmentAt(findUserVisibleIndex());
        if (fragment != null) {
            fragment.setAutoPlay(isPlay);
        }
    }

    public void refreshCurrent() {
        SvCCPlayerFragment fragment = getFragmentAt(findUserVisibleIndex());
        if (fragment != null) {
            fragment.refreshVideo();
        }
    }

    public void reloadCurrent() {
        SvCCPlayerFragment fragment = getFragmentAt(findUserVisibleIndex());
        if (fragment != null) {
            fragment.clearDelegate();
        }
    }

    public void prepareCurrent() {
        SvCCPlayerFragment fragment = getFragmentAt(findUserVisibleIndex());
        if (fragment != null) {
            fragment.recoverState();
        }
    }

    public boolean isCurrentPlaying() {
        SvCCPlayerFragment fragment = getFragmentAt(findUserVisibleIndex());
        return fragment != null ? fragment.isPlaybackAllowed() : false;
    }

    public void clearCurrentState() {
        SvCCPlayerFragment fragment = getFragmentAt(findUserVisibleIndex());
        if (fragment != null) {
            fragment.registerEventBus();
        }
    }

    public void setBeforePlayListener(SvCCPlayDelegateV2.BeforeStartPlayListener listener) {
        // With a visible page the listener goes straight to it and the stored field is left
        // unchanged. Otherwise the listener is kept for the next getItem.
        int index = findUserVisibleIndex();
        SvCCPlayerFragment fragment = getFragmentAt(index);
        if (fragment != null) {
            fragment.setPlayDelegateListener(listener);
        } else {
            beforePlayListener = listener;
        }
        if (DebugLog.logEnabled) {
            DebugLog.logDebug("SvCCVideoVerticalPagerAdapter", "setBeforePlayListener count = " + getPageCount() + " index = " + index + " fragment = " + fragment);
        }
    }

    public void releaseNeighbors() {
        int curIndex = findUserVisibleIndex();
        // 只取前、中、后三个
        for (int i = curIndex - 1; i < curIndex + 2; i++) {
            SvCCPlayerFragment fragment = getFragmentAt(i);
            if (fragment != null) {
                fragment.unbindListener();
            }
        }
        // Drops the stored listener as well, so pages built after this call get none.
        beforePlayListener = null;
    }
}
