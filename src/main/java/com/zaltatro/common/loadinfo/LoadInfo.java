/*
 * Tracks one load from building to its first result, and reports that result once. The Builder
 * picks where failures show: through the callback, as a toast, or nowhere. The constructor arms a
 * main-thread timeout that calls run(). Whichever of succeed, fail, the failure-display methods,
 * cancel or the timeout reaches reportState first fixes the state and removes the timeout; later
 * results are only logged as reuse. Reports go to LoadReporter, split by whether a url is set.
 * reset() or start() puts the state back to unfinished so the same object can report again.
 */
package com.zaltatro.common.loadinfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

/**
 * 用于描述一次加载任务
 */
public class LoadInfo implements Runnable {
    /**
     * Shared by every instance, so timeouts are posted on the main thread and run() executes
     * there; removeCallbacks(this) drops only this instance's pending timeout.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int preferPageId;
    private final String url;
    /**
     * Milliseconds until run() reports a timeout; a negative value arms no timeout at all.
     */
    private final long maxWaitTime;
    private AbsFrameworkFragment fragment;
    private AbsFrameworkActivity activity;
    private LoadCallback callback;
    private int loadType;
    private long startTime;
    /**
     * 为true时（见 {@link #suppressReport()}），加载结果不再上报
     */
    private boolean aborted = false;
    /**
     * 表示显示加载失败（异常报错信息）的方式
     *
     * @value 0：通过 {@link LoadCallback} 显示
     * @value 1：Toast提示
     * @value 2：不显示（只上报）
     */
    private int showType;
    /**
     * 加载状态，取值含义如下：
     *
     * @value 0：初始值，表示未完成（未加载成功或未加载失败）
     * @value 1：表示加载成功
     * @value 2：表示加载失败
     * @value 3：表示加载超时
     * @value 4：表示加载任务被中断（在完成之前调用了{@link #cancel()}）
     */
    private int state = 0;
    /**
     * 上报的错误码
     */
    private int errorCode = 0;

    /**
     * 上报的错误信息
     */
    private String errorInfo = "";

    /**
     * 扩展参数：svar1，svar2
     */
    private String svar1 = "";
    private String svar2 = "";

    /**
     * 上报的位置id
     */
    private int positionId = 0;
    /**
     * 上报的内容id
     */
    private int contentId = 0;
    /**
     * 上报的fo
     */
    private String foCode = "";

    /**
     * Private: instances come from Builder.build(). The timeout is posted just before startTime is
     * read, so both start at about the same moment; with maxWaitTime 60000 and no result within 60
     * s, run() reports state 3.
     */
    private LoadInfo(AbsFrameworkFragment fragment, AbsFrameworkActivity activity, LoadCallback callback, int preferPageId, String url, int loadType, long maxWaitTime, int showType) {
        this.fragment = fragment;
        this.activity = activity;
        this.callback = callback;
        this.preferPageId = preferPageId;
        this.url = url;
        this.loadType = loadType;
        this.maxWaitTime = maxWaitTime;
        this.showType = showType;
        if (this.maxWaitTime >= 0)
            mainHandler.postDelayed(this, this.maxWaitTime);
        startTime = SystemClock.elapsedRealtime();
    }

    public int getLoadType() {
        return loadType;
    }

    /**
     * 取消此次加载，通常用于在界面销毁时被调用
     */
    public void cancel() {
        // The report happens only if the load was still unfinished. The state is then forced to 4
        // either way, so a load that already succeeded ends up marked as cancelled, and only
        // reset() lets it report again.
        reportState(4);
        state = 4;
        mainHandler.removeCallbacks(this);
    }

    /**
     * 加载失败(带消息)，根据不同的showType，显示不同的信息
     */
    public void failWithMessage(String message) {
        // The failure is reported before it is shown. A second call still shows the message,
        // although reportState refuses the duplicate report. With showType 2 nothing is shown.
        reportState(2);
        if (showType == 0)
            callback.onLoadFailedWithMessage(message);
        else if (showType == 1) {
            ToastUtils.show(resolveContext(), message);
        }
    }

    /**
     * 显示加载失败，根据不同的showType，显示不同的信息
     */
    public void showLoadFailed() {
        // Same order as failWithMessage: report first, then show; the toast uses a fixed retry
        // text.
        reportState(2);
        if (showType == 0)
            callback.onLoadFailed();
        else if (showType == 1) {
            ToastUtils.show(resolveContext(), "加载失败，请稍后重试");
        }
    }

    /**
     * 与{@link #showLoadFailed()}功能相同
     */
    @Deprecated
    public void showLoadFailedLegacy() {
        showLoadFailed();
    }

    /**
     * 与{@link #failWithMessage(String)}功能相同
     *
     * @param message 失败文本
     */
    @Deprecated
    public void failWithMessageLegacy(String message) {
        failWithMessage(message);
    }

    /**
     * 显示内容状态
     */
    public void notifyContentShown() {
        // Only a callback display gets this. It reports nothing, so the load stays unfinished
        // until succeed() or another result arrives.
        if (showType == 0) {
            callback.onContentShown();
        }
    }

    /**
     * 显示消息（Toast）
     */
    public void showMessage(String message) {
        // Counts as a failure: the first call reports state 2 before the toast, whatever the
        // showType.
        reportState(2);
        ToastUtils.show(resolveContext(), message);
    }

    /**
     * 标记加载失败并执行runnable，已废弃
     */
    @Deprecated
    public void completeWith(Runnable runnable) {
        // Reports failure, then runs the given action; a null action only reports.
        reportState(2);
        if (runnable != null)
            runnable.run();
    }

    /**
     * 加载成功
     */
    public void succeed() {
        // The first result wins: after a timeout, cancel or failure, this only logs the reuse.
        reportState(1);
    }

    /**
     * 加载失败
     */
    public void fail() {
        reportState(2);
    }

    /**
     * Context precedence is fragment, then activity, then callback. With none set it returns null,
     * and the toast and the network check receive that null.
     */
    private Context resolveContext() {
        if (fragment != null)
            return fragment.getFragmentContext();
        if (activity != null)
            return activity;
        if (callback != null)
            return callback.getContext();
        return null;
    }

    /**
     * A positive preferred id wins; the Builder default of -1 skips it. Otherwise the id comes
     * from the fragment, activity or callback in that order, and the fixed constant is the
     * fallback when none is set.
     */
    public int resolvePageId() {
        if (preferPageId > 0)
            return preferPageId;
        if (fragment != null) {
            return PageIdHelper.getPageId(fragment);
        } else if (activity != null) {
            return PageIdHelper.getPageId(activity);
        } else if (callback != null)
            return callback.getPageId();

        return 528178838;
    }

    /**
     * 加载结束，字段 {@link #state} 改为结束时的对应值，并上报总结果
     *
     * @param _state 结束时的状态，见 {@link #state}
     * @return true，首次被调用；false， 非首次被调用
     */
    private boolean reportState(int _state) {
        // Only the first result from state 0 counts. This makes succeed, fail, timeout and cancel
        // exclusive of each other until reset().
        if (state == 0) {
            state = _state;
            // The result has arrived, so the pending timeout must not fire and report state 3
            // later.
            mainHandler.removeCallbacks(this);

            // Nothing is sent after suppressReport(), or when DisplayUtils reports no network for
            // the resolved context; the state change above still holds.
            if (!aborted && DisplayUtils.isNetworkAvailable(resolveContext())) {
                // Only states 1 to 4 report, and the booleans derived below encode them; for
                // example, state 3 sends success false, timeout true and cancel false.
                switch (_state) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Time since construction or the last reset(), in milliseconds from the
                        // boot-time clock, so wall-clock changes don't skew it.
                        long delta = SystemClock.elapsedRealtime() - startTime;
                        // A null or empty url uses the plain report with auto false; otherwise the
                        // url report is used, where the url is split into address and query.
                        // hashCode() tags the report with this instance.
                        if (TextUtils.isEmpty(url))
                            LoadReporter.getInstance().reportLoadResult(
                                    _state == 1,
                                    resolvePageId(),
                                    loadType,
                                    _state == 3,
                                    delta,
                                    false,
                                    _state == 4,
                                    hashCode(),
                                    positionId,
                                    contentId,
                                    foCode,
                                    errorCode,
                                    errorInfo,
                                    svar1,
                                    svar2);
                        else
                            LoadReporter.getInstance().reportLoadResultWithUrl(
                                    _state == 1,
                                    resolvePageId(),
                                    url,
                                    loadType,
                                    _state == 3,
                                    delta,
                                    _state == 4,
                                    hashCode(),
                                    positionId,
                                    contentId,
                                    foCode,
                                    errorCode,
                                    errorInfo,
                                    svar1,
                                    svar2);
                }
            } else {
                DebugLog.log("LoadInfo", "无网络，不上报");
            }
            // True even when nothing was sent because reporting was suppressed or there was no
            // network.
            return true;
        } else {
            DebugLog.log("LoadInfo", "重复使用结果，异常情况: " + toString());
            return false;
        }
    }

    /**
     * 取消上报，调用此方法之后，{@link #completeWith(Runnable)} 等完成操作依然起作用，但是不会再上报
     */
    public void suppressReport() {
        // Only reporting stops. The state still changes on the next result, so displays and
        // timeout removal work as before.
        aborted = true;
    }

    /**
     * Starts the load over, as for a list loaded again from its first page: the state is back at
     * unfinished, the clock restarts and the timeout is armed again, so the next result reports.
     */
    public void reset() {
        // The old timeout is removed first, so at most one is pending for this instance.
        mainHandler.removeCallbacks(this);
        state = 0;
        startTime = SystemClock.elapsedRealtime();
        if (this.maxWaitTime >= 0)
            mainHandler.postDelayed(this, this.maxWaitTime);
    }

    /** Starts the load now: its clock and timeout run from this call (see reset()). */
    public void start() {
        // A load built earlier can call this to measure from when its request really starts; the
        // constructor already armed one timeout, which reset() replaces.
        reset();
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * 中断并不再上报
     */
    public void abort() {
        // Unlike cancel(), this closes an unfinished load as state 4 without any report; a
        // finished load keeps its state.
        if (this.state == 0) {
            state = 4;
            mainHandler.removeCallbacks(this);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("LoadInfo", "abort:" + toString());
        }
    }

    @Override
    public String toString() {
        return "LoadInfo{" +
                "mPreferPageId=" + preferPageId +
                ", mUrl='" + url + '\'' +
                ", mLoadType=" + loadType +
                ", mMaxWaitTime=" + maxWaitTime +
                ", mShowType=" + showType +
                ", mState=" + state +
                '}';
    }

    @Override
    public void run() {
        // Posted by the constructor or reset() after maxWaitTime; reports state 3 only if no
        // result came first.
        reportState(3);
    }

    /**
     * Setter order matters: setCallback, setFragment, setActivity and setFragmentSilent each
     * overwrite showType, so the last one called decides how failures show. The target fields set
     * earlier stay set and still count for the context and page id.
     */
    public static class Builder {
        private AbsFrameworkFragment fragment = null;
        private AbsFrameworkActivity activity = null;
        private LoadCallback callback = null;
        private int preferPageId = -1;
        private String url = null;
        private int loadType = 0;
        private long maxWaitTime = 60000;
        private int showType = 0;
        private String tips = null;

        /**
         * Calls onAttached() at once, so callback must not be null; setFailureView goes through
         * here too.
         */
        public Builder setCallback(LoadCallback callback) {
            this.showType = 0;
            this.callback = callback;
            callback.onAttached();
            return this;
        }

        /**
         * 加载失败时以Toast提示
         */
        public Builder setFragment(AbsFrameworkFragment fragment) {
            this.fragment = fragment;
            this.showType = 1;
            return this;
        }

        /**
         * 加载失败时以Toast提示
         */
        public Builder setActivity(AbsFrameworkActivity activity) {
            this.activity = activity;
            this.showType = 1;
            return this;
        }

        /**
         * 加载失败时不显示，只上报
         */
        public Builder setFragmentSilent(AbsFrameworkFragment fragment) {
            this.fragment = fragment;
            this.showType = 2;
            return this;
        }

        /** The page's load-failure view shows the failure: it is the callback. */
        public Builder setFailureView(LoadCallback failureView) {
            return setCallback(failureView);
        }

        public Builder setPreferPageId(int preferPageId) {
            this.preferPageId = preferPageId;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setLoadType(int loadType) {
            this.loadType = loadType;
            return this;
        }

        public Builder setMaxWaitTime(long maxWaitTime) {
            this.maxWaitTime = maxWaitTime;
            return this;
        }

        /** The text shown while the load runs: a toast when a fragment or activity shows the result. */
        public Builder setTips(String tips) {
            this.tips = tips;
            return this;
        }

        /**
         * Building starts the timeout clock. The tips toast appears only when showType is 1, that
         * is, when the last display setter was setFragment or setActivity.
         */
        public LoadInfo build() {
            LoadInfo info = new LoadInfo(fragment, activity, callback, preferPageId, url, loadType, maxWaitTime, showType);
            if (tips != null && showType == 1) {
                ToastUtils.show(info.resolveContext(), tips);
            }
            return info;
        }
    }

    /** The error code that the load's report carries when the network failed (the statistics' network error). */
    public static final int ERROR_NETWORK = 1;

    /** The load fails for want of a network: the report carries the network error code (call before fail()). */
    public void setNetError() {
        // Only sets the code; it reaches a report only if a result is reported after this call.
        errorCode = ERROR_NETWORK;
    }
}
