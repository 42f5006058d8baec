/*
 * Keeps a small cache of lyric rows rendered into GL textures, filled on a dedicated HandlerThread
 * whose EGL context shares objects with the caller's context. Callers set the lyric list and
 * paint, then call GetLyricPositionRowInfo per frame. That method binary-searches for the row
 * covering pts and looks in the cache; on a miss it posts load messages and polls. The worker
 * loads rows from mCurrentIndex forward, one message per row, until five are cached or the list
 * ends. A release-resource message deletes every cached texture and restarts loading at the last
 * found row; mLock guards the cache between the two threads, and release() blocks until the worker
 * has torn down its EGL state.
 */
package com.zaltatro.shortvideo.media.effect.lyric.edit;

import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zaltatro.shortvideo.media.EglCore;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricParamNode;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricTools;
import com.zaltatro.shortvideo.media.effect.lyric.LyricPositionRowInfo;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.ArrayList;
import java.util.List;

public class EditLyricLoad {
    // 定义log标签
    public static final String TAG = EditLyricLoad.class.getSimpleName();

    /**
     * Cap on cached row textures; when the cache is full and the wanted row is absent, the whole
     * cache is flushed and refilled from the found row.
     */
    private static final int MAX_LYRIC_CACHE_RENDER_ROWINFO_NUM = 5; // 同时缓存的歌词行数
    private EGLContext       mSharedContext                     = null;                // 用来共享的GL环境
    /**
     * Must be sorted by time with non-overlapping rows, because lookups use a binary search over
     * startTime and endTime.
     */
    private List<DynamicLyricParamNode> mDynamicLyricParamNodeList = null;                // 歌词内容
    /**
     * Size captured when the list is set; loading stops once mCurrentIndex passes mParamLen - 1.
     */
    private int                         mParamLen                  = 0;                   // 歌词内容List长度
    private List<LyricPositionRowInfo>  mLyricPositionRowInfoList  = null;                // 返回的歌词位置信息
    /**
     * Guards mLyricPositionRowInfoList and the loads into it, which are touched by both the caller
     * thread and the worker.
     */
    private Object                      mLock                      = new Object();        // 同步锁
    private Object                      mInitReady                 = new Object();
    private Object                      mReleaseSyncLock           = new Object();
    /**
     * Set on the caller thread as soon as a flush is queued and cleared by the worker after the
     * flush, so lookups in between return null instead of a texture about to be deleted; volatile
     * because both threads read and write it.
     */
    private volatile boolean            mReleaseResourcePending    = false;

    private EglCore                     mEglCore      = null;                             // 用于加载贴图的
    private EGLSurface                  mEglSurface   = null;
    private LyricThread                 mLyricThread  = null;
    /**
     * Index of the next row the worker will render; each flush resets it to mFindIndex.
     */
    private int                         mCurrentIndex = 0;                                // 当前开始加载的歌词行
    /**
     * Row index found by the last successful binary search.
     */
    private int                         mFindIndex    = 0;
    private Paint                       mPaint        = null;
    /**
     * Pts of the last successful lookup, reused to prime loading when the list or paint changes.
     */
    private long                        mCurrentPts   = 0;

    /**
     * 构造方法
     */
    public EditLyricLoad() {
        mLyricPositionRowInfoList = new ArrayList<>();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(8);
        mPaint.setTextSize(40);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setFakeBoldText(true);
        // Starting here builds the Handler in the overridden start(), so messages can be posted at
        // once; GL work still needs init() to have run first.
        mLyricThread = new LyricThread(LyricThread.class.getSimpleName());
        mLyricThread.start();

    }

    /**
     * Queues EGL setup on the worker; it must precede any row load, since texture uploads and
     * deletes run on that thread.
     */
    public void init(EGLContext sharedContext) {
        mSharedContext = sharedContext;
        mLyricThread.init();
        MediaEffectLog.i(TAG, "init");

    }

    /**
     * 释放资源
     */
    public void release() {
        MediaEffectLog.i(TAG, "release begin");
        // releaseInternal nulls this lock after notifying, so a second release() returns at once.
        if (mReleaseSyncLock == null) {
            return;
        }

        synchronized (mReleaseSyncLock) {
            try {
                if (mLyricThread != null) {
                    mLyricThread.release();
                }

                // The monitor is held from posting until wait() gives it up, and the worker's
                // notify needs the same monitor, so the notify cannot happen before this wait
                // starts.
                mReleaseSyncLock.wait();

            } catch (InterruptedException e) {
                MediaEffectLog.e(TAG, "release error=" + e.toString());
            }
        }

        MediaEffectLog.i(TAG, "release end");

    }

    /**
     * 设置歌词的区间动画参数
     */
    public void setDynamicLyricParamNodeList(List<DynamicLyricParamNode> list) {
        if (list != null && list.size() > 0) {
            MediaEffectLog.i(TAG, "setDynamicLyricParamNodeList");
            mParamLen = list.size();
            // Cached textures belong to the old list, so they are flushed before the new list is
            // used.
            mLyricThread.releaseResource();
            mDynamicLyricParamNodeList = list;
            // Priming lookup at the last pts starts the worker on the new list; it can block the
            // caller through up to 20 polls of 10 ms.
            GetLyricPositionRowInfo(mCurrentPts);
        }
    }

    /**
     * 设置paint
     */
    public void setPaint(Paint paint) {
        // A different paint changes the rendered bitmaps, so cached textures are flushed and, if a
        // list exists, reloading is primed at the last pts.
        if (paint != null && !mPaint.equals(paint)) {
            MediaEffectLog.i(TAG, "setPaint paint=" + paint);
            mPaint = paint;
            mLyricThread.releaseResource();
            if (mDynamicLyricParamNodeList != null && mDynamicLyricParamNodeList.size() > 0) {
                GetLyricPositionRowInfo(mCurrentPts);
            }
        }
    }

    /**
     * 设置歌词列表和paint
     */
    public void initDynamicLyricParamNodeListAndPaint(List<DynamicLyricParamNode> list, Paint paint, long currentPts) {
        if (list != null && list.size() > 0) {
            MediaEffectLog.i(TAG, "initDynamicLyricParamNodeListAndPaint");
            mParamLen = list.size();
            mLyricThread.releaseResource();
            mDynamicLyricParamNodeList = list;
            // A null paint keeps the current one.
            if (paint != null) {
                mPaint = paint;
            }
            GetLyricPositionRowInfo(currentPts);
        }
    }

    /**
     * 普通二分查找
     */
    private boolean commonBinarySearch(long pts) {
        // Stores the index of a row with startTime <= pts <= endTime in mFindIndex. Example with
        // rows [0,1000], [1000,2500], [3000,4000]: pts 2700 probes middle 1 (end 2500 < 2700,
        // low=2), then middle 2 (start 3000 > 2700, high=1) and returns false, so a gap yields no
        // row.
        int low = 0;
        int high = mDynamicLyricParamNodeList.size() - 1;
        int middle = 0;
        while (low <= high) {
            middle = (low + high) / 2;
            DynamicLyricParamNode node = mDynamicLyricParamNodeList.get(middle);
            if (node.startTime > pts) {
                high = middle - 1;
            } else if (node.endTime < pts) {
                low = middle + 1;
            } else {
                mFindIndex = middle;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the cached row covering pts, or null when pts is negative, no list is set, pts falls
     * between rows, all 20 polls miss, or the sleep is interrupted.
     */
    public LyricPositionRowInfo GetLyricPositionRowInfo(long pts) {
        if (pts < 0 || mDynamicLyricParamNodeList == null || mDynamicLyricParamNodeList.size() <= 0 || mParamLen <= 0
            || !commonBinarySearch(pts)) {
            return null;
        }

        mCurrentPts = pts;
        LyricPositionRowInfo lyricPositionRowInfo = GetLyricPositionRowInfoInternal(pts);
        int currentTryFindCount = 0;
        // Example: ten rows, cache holds rows 0 to 4, a seek finds row 7. The lookup misses and
        // the cache is full, so a flush is queued; the worker clears it and sets mCurrentIndex to
        // 7, the next load message renders rows 7, 8 and 9, and a later poll finds row 7.
        while (lyricPositionRowInfo == null && currentTryFindCount < 20) {
            mLyricThread.loadResource();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                MediaEffectLog.e(TAG, "GetLyricPositionRowInfo error=" + e.getMessage());
                return lyricPositionRowInfo;
            }

            lyricPositionRowInfo = GetLyricPositionRowInfoInternal(pts);
            // Without this flush the wanted row would never load, because the worker stops once
            // five rows are cached or the list is exhausted.
            if (lyricPositionRowInfo == null
                && (mLyricPositionRowInfoList.size() >= MAX_LYRIC_CACHE_RENDER_ROWINFO_NUM || mCurrentIndex >= mParamLen)) {
                MediaEffectLog.i(TAG, "GetLyricPositionRowInfo send releaseResource msg"
                                      + " size=" + mLyricPositionRowInfoList.size()
                                      + " mCurrentIndex=" + mCurrentIndex
                                      + " mFindIndex=" + mFindIndex
                                      + " mParamLen=" + mParamLen
                                      + " pts=" + pts
                                      + " currentTryFindCount=" + currentTryFindCount
                                      + " lyricPositionRowInfo=" + lyricPositionRowInfo);

                mLyricThread.releaseResource();
            }
            currentTryFindCount++;
        }

        return lyricPositionRowInfo;
    }

    private LyricPositionRowInfo GetLyricPositionRowInfoInternal(long pts) {

        synchronized (mLock) {
            // Skips rows without a texture and returns nothing while a flush is pending.
            for (int i = 0; i < mLyricPositionRowInfoList.size(); i++) {
                LyricPositionRowInfo lyricPositionRowInfo = mLyricPositionRowInfoList.get(i);
                if (pts >= lyricPositionRowInfo.mStartTime && pts <= lyricPositionRowInfo.mEndTime
                    && lyricPositionRowInfo.mTextureInfo != null && !mReleaseResourcePending) {
                    return lyricPositionRowInfo;
                }
            }
            if (mLyricPositionRowInfoList != null && mLyricPositionRowInfoList.size() > 0) {

                MediaEffectLog.i(TAG, "GetLyricPositionRowInfoInternal pts=" + pts + " startTime="
                                      + mLyricPositionRowInfoList.get(0).mStartTime + " endTime="
                                      + mLyricPositionRowInfoList.get(mLyricPositionRowInfoList.size() - 1).mEndTime);

            } else {
                MediaEffectLog.i(TAG, "GetLyricPositionRowInfoInternal pts=" + pts + " mLyricPositionRowInfoList is null");
            }

            return null;
        }
    }

    private void loadResouceReal() {

        synchronized (mLock) {
            // Runs on the worker: the row is drawn with the current mPaint, uploaded as a texture,
            // and the bitmap reference is dropped so only the texture stays cached.
            DynamicLyricParamNode dynamicLyricParamNode = mDynamicLyricParamNodeList.get(mCurrentIndex); // 创建Bitmap对象
            LyricPositionRowInfo lyricPositionRowInfo = DynamicLyricTools.getLyricPositionRowInfo(dynamicLyricParamNode, mPaint,
                                                                                                 -1);
            lyricPositionRowInfo.mTextureInfo = new TextureInfo();
            // load纹理
            OpenGlUtils.loadTexture(lyricPositionRowInfo.mBitmap, lyricPositionRowInfo.mTextureInfo);
            // 删除歌词图片
            lyricPositionRowInfo.mBitmap = null;
            mLyricPositionRowInfoList.add(lyricPositionRowInfo);
            MediaEffectLog.i(TAG, "loadResouceReal"
                                  + " lyric=" + DynamicLyricTools.rowToString(dynamicLyricParamNode.row)
                                  + " mCurrentIndex=" + mCurrentIndex
                                  + " mFindIndex=" + mFindIndex
                                  + " size=" + mLyricPositionRowInfoList.size()
                                  + " startTime=" + lyricPositionRowInfo.mStartTime + " endTime=" + lyricPositionRowInfo.mEndTime);

            // Advanced under mLock, after the row is added, so the next message loads the
            // following row.
            mCurrentIndex++;
        }
    }

    /**
     * 创建eglSurface
     */
    private void eglSetup() {
        // The offscreen surface exists only to make this context current on the worker; texture
        // uploads and deletes there depend on it.
        mEglCore = new EglCore(mSharedContext, 1);
        mEglSurface = mEglCore.createOffscreenSurface(540, 960);
        mEglCore.makeCurrent(mEglSurface);
    }

    /**
     * Serialises all GL work onto one thread; each public method removes queued messages of the
     * same kind before posting, so repeated requests collapse into one.
     */
    private class LyricThread extends HandlerThread implements Handler.Callback {
        private static final int MSG_INIT             = 1;
        private static final int MSG_LOAD_RESOURCE    = 2;
        private static final int MSG_RELEASE_RESOURCE = 3;
        private static final int MSG_RELEASE          = 4;
        private Handler          mHandler;

        public LyricThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    initInternal();
                    break;
                case MSG_LOAD_RESOURCE:
                    loadResourceInternal();
                    break;
                case MSG_RELEASE_RESOURCE:
                    releaseResourceInternal();
                    break;
                case MSG_RELEASE:
                    releaseInternal();
                    // quit() discards any messages still queued, so nothing runs after teardown.
                    interrupt();
                    quit();
                    break;
            }
            return true;
        }

        @Override
        public synchronized void start() {
            super.start();
            // getLooper() waits until the thread's looper exists, so the Handler is ready when
            // start() returns.
            mHandler = new Handler(getLooper(), this);
        }

        public void loadResource() {
            mHandler.removeMessages(MSG_LOAD_RESOURCE);
            mHandler.sendEmptyMessage(MSG_LOAD_RESOURCE);
        }

        public void releaseResource() {
            // Queued loads are dropped so none runs ahead of the flush; the flag is set here, on
            // the caller thread, so lookups stop returning cached rows immediately.
            mHandler.removeMessages(MSG_LOAD_RESOURCE);
            mHandler.removeMessages(MSG_RELEASE_RESOURCE);
            mReleaseResourcePending = true;
            mHandler.sendEmptyMessage(MSG_RELEASE_RESOURCE);
        }

        public void release() {
            mHandler.removeMessages(MSG_LOAD_RESOURCE);
            mHandler.removeMessages(MSG_RELEASE_RESOURCE);
            mHandler.removeMessages(MSG_RELEASE);
            mHandler.sendEmptyMessage(MSG_RELEASE);
        }

        public void init() {
            mHandler.removeMessages(MSG_INIT);
            mHandler.sendEmptyMessage(MSG_INIT);
        }

        private void initInternal() {
            eglSetup();
            synchronized (mInitReady) {
                mInitReady.notify();
            }
        }

        private void loadResourceInternal() {
            // Loads one row per message and reposts itself, so a flush queued meanwhile runs
            // between rows; stops at five cached rows or after the last index.
            if (mLyricPositionRowInfoList.size() < MAX_LYRIC_CACHE_RENDER_ROWINFO_NUM
                && mCurrentIndex >= 0 && mCurrentIndex <= (mParamLen - 1)) {
                loadResouceReal();
                mHandler.removeMessages(MSG_LOAD_RESOURCE);
                mHandler.sendEmptyMessage(MSG_LOAD_RESOURCE);
            }
        }

        private void releaseResourceInternal() {
            synchronized (mLock) {
                if (mLyricPositionRowInfoList != null && mLyricPositionRowInfoList.size() > 0) {
                    MediaEffectLog.i(TAG, "releaseResourceInternal begin size=" + mLyricPositionRowInfoList.size());

                    for (int i = 0; i < mLyricPositionRowInfoList.size(); i++) {
                        LyricPositionRowInfo lyricPositionRowInfo = mLyricPositionRowInfoList.get(i);
                        if (lyricPositionRowInfo != null && lyricPositionRowInfo.mTextureInfo != null
                            && lyricPositionRowInfo.mTextureInfo.mTextureID != -1) {
                            OpenGlUtils.deleteTexture(lyricPositionRowInfo.mTextureInfo.mTextureID);
                        }
                    }
                    mLyricPositionRowInfoList.clear();
                    MediaEffectLog.i(TAG, "releaseResourceInternal end");
                }
                mReleaseResourcePending = false;
            }

            // 重新设置当前行
            mCurrentIndex = mFindIndex;
        }

        private void releaseInternal() {
            // Textures are deleted first, while the worker's context is still current, and only
            // then are the surface and context released.
            releaseResourceInternal();
            if (mEglCore != null) {
                mEglCore.releaseSurface(mEglSurface);
                mEglCore.release();
            }
            if (mReleaseSyncLock != null) {
                synchronized (mReleaseSyncLock) {
                    // Cleared after notify so later release() calls skip the wait.
                    if (mReleaseSyncLock != null) {
                        mReleaseSyncLock.notify();
                        mReleaseSyncLock = null;
                    }
                }
            }

            MediaEffectLog.i(TAG, "releaseInternal");
        }
    }
}
