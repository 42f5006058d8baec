/*
 * Decides when the category room list reloads itself. It reloads when the page becomes visible
 * after being hidden longer than the category's refresh interval, when a delayed timer fires, and
 * it restarts the countdown when sliding stops. Scheduling and cancelling both use message code 28
 * on the host's Handler, so at most one such countdown is pending at a time. Each reload goes
 * through the CategoryListSource found by tag in the host's DelegateManager.
 */
package com.zaltatro.android.app.fanxing.category.classify;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.zaltatro.android.app.fanxing.category.HomeListHost;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.util.FxLog;

/**
 * 自动刷新控制器：可见性变化、滑动及定时触发的自动刷新
 */
public class AutoRefreshController extends BaseDelegate {

    private HomeListHost host;

    public AutoRefreshController(Activity activity, HomeListHost host) {
        super(activity);
        this.host = host;
    }

    @Override
    public void setVisible(boolean visible) {
        // The base class records the new visibility first, then auto-refresh reacts to it.
        super.setVisible(visible);
        handleVisibility(visible);
    }

    /**
     * 处理自动刷新的可见性变化
     */
    public void handleVisibility(boolean visible) {
        ClassifyMore c = host.getCurrentCategory();
        // Without a current category there is no interval to use, so nothing is scheduled, and
        // nothing is cancelled either.
        if (c == null) {
            return;
        }
        if (visible) {
            int validRefreshTime = getRefreshInterval(c.getcId());
            boolean isDetached = host.isDestroyed();
            long hiddenTime = host.getHiddenSinceTime();
            // Example: with a 60000 ms interval, hidden at elapsed 100000 and visible again at
            // 170000, the 70000 ms gap exceeds the interval and the list reloads at once. A 50000
            // ms gap, or a hidden time of zero, only restarts the countdown.
            if (hiddenTime > 0 && SystemClock.elapsedRealtime() - hiddenTime > validRefreshTime && !isDetached) {
                FxLog.log("homelist_refresh", "自动刷新try，离开页面后再次可见，通过");
                refreshDelegate();
            } else {
                scheduleDelayedRefresh(host.getRefreshHandler(), c.getcId());
            }
        } else {
            // 不可见时取消定时刷新
            cancelScheduledRefresh(host.getRefreshHandler());
            FxLog.log("homelist_refresh", "自动刷新try，不可见，停止");
        }
    }

    /**
     * 定时器触发时的处理
     */
    public void onTimerFired() {
        // Does not itself schedule the next message.
        refreshDelegate();
        FxLog.log("homelist_refresh", "自动刷新try，到达定时");
    }

    /**
     * 滑动状态改变
     */
    public void onSlideStateChanged(boolean isSlideToRefresh) {
        ClassifyMore c = host.getCurrentCategory();
        if (c == null) {
            return;
        }
        if (isSlideToRefresh) {
            FxLog.log("homelist_refresh", "自动刷新try，滑动中，停止");
            cancelScheduledRefresh(host.getRefreshHandler());
        } else {
            FxLog.log("homelist_refresh", "自动刷新try，停止滑动，重置时间");
            scheduleDelayedRefresh(host.getRefreshHandler(), c.getcId());
        }
    }

    /**
     * 调度自动刷新定时器
     */
    public void scheduleRefresh() {
        ClassifyMore c = host.getCurrentCategory();
        if (c == null) {
            return;
        }
        scheduleDelayedRefresh(host.getRefreshHandler(), c.getcId());
    }

    private void scheduleDelayedRefresh(Handler handler, int cid) {
        if (handler != null) {
            // Removing any pending message first makes each call restart the countdown rather than
            // queue a second one.
            cancelScheduledRefresh(handler);
            int delay = getRefreshInterval(cid);
            handler.sendEmptyMessageDelayed(28, delay);
            FxLog.log("homelist_refresh", "自动刷新重置时间:" + delay + " cid:" + cid);
        }
    }

    private void cancelScheduledRefresh(Handler handler) {
        if (handler != null) {
            handler.removeMessages(28);
        }
    }

    /**
     * The interval is in milliseconds, because it serves both as a Handler delay and as a bound on
     * elapsedRealtime differences.
     */
    private int getRefreshInterval(int cid) {
        // Category 24 (dance) uses its own interval from SystemConfig; all other categories share the
        // default one.
        if (cid == 24) {
            return SystemConfig.getDanceTabListAutoRefreshInterval();
        } else {
            return SystemConfig.getListAutoRefreshInterval();
        }
    }

    /**
     * 刷新 Delegate 数据
     */
    private void refreshDelegate() {
        // Skips the reload once the host is destroyed, which also covers a timer message arriving
        // after teardown.
        if (host.isDestroyed()) {
            return;
        }
        CategoryListSource delegate = (CategoryListSource) host.getDelegateManager().findByTag(CategoryListSource.class.getSimpleName());
        delegate.refresh();
    }

    @Override
    public String getTag() {
        return AutoRefreshController.class.getSimpleName();
    }
}
