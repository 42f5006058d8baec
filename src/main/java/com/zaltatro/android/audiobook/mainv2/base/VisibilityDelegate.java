/*
 * Tracks whether a page is showing and turns host lifecycle and tab-selection callbacks into the
 * onActivate and onDeactivate hooks. Resume-style calls activate only when the page is the current
 * tab, pause-style calls always deactivate, and parent page selection does either. release frees
 * the exposure handler, the last delayed task and the subscription.
 */
package com.zaltatro.android.audiobook.mainv2.base;

import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;

import rx.Subscription;

/**
 * 管理Fragment显示/隐藏状态下的逻辑
 */
public class VisibilityDelegate
{

    /**
     * Lets activate call onActivate only on the change from hidden to visible.
     */
    protected boolean visible = false;
    protected Subscription subscription;
    protected String logTag;
    protected ListExposureHandler presenter;

    private Runnable delayedTask;

    /**
     * Fragment 的onResume
     */
    public void onResume(boolean currentTab)
    {
        if (DebugLog.isDebug)
        {
            DebugLog.debug(logTag, "onResume:" + currentTab);
        }

        if (currentTab)
        {
            activate();
        }
    }


    /**
     * Fragment的onPause
     */
    public void onPause()
    {
        if (DebugLog.isDebug)
        {
            DebugLog.debug(logTag, "onPause:");
        }

        deactivate();
    }

    /**
     * FragmentProxy 的onResume
     */
    public void onFragmentResume(boolean currentTab)
    {
        if (DebugLog.isDebug)
        {
            DebugLog.debug(logTag, "onFragmentResume:" + currentTab);
        }

        if (currentTab)
        {
            activate();
        }
    }


    /**
     * FragmentProxy 的onPause
     */
    public void onFragmentPause()
    {
        if (DebugLog.isDebug)
        {
            DebugLog.debug(logTag, "onFragmentPause:");
        }

        deactivate();
    }

    /**
     * 切换到本页或者离开本页
     */
    public void onParentPageSelect(boolean select)
    {
        if (DebugLog.isDebug)
        {
            DebugLog.info(logTag, "onParentPageSelected:" + select);
        }

        if (select)
        {
            activate();
        }
        else
        {
            deactivate();
        }
    }


    public void onParentPageSelectDelay(Runnable runnable)
    {
        if (DebugLog.isDebug)
        {
            DebugLog.debug(logTag, "onParentPageSelectedDelay:");
        }
        if (runnable != null)
        {
            // Only the latest runnable is remembered, so release can remove just that one from the
            // main-thread queue. It runs after a 500 ms delay.
            delayedTask = runnable;
            ThreadUtils.postToMainThreadDelayed(runnable, 500L);
        }
    }

    /**
     * Repeated activations while visible do not call onActivate again; for example onResume(true)
     * followed by onParentPageSelect(true) calls it once.
     */
    private void activate()
    {
        if (!visible)
        {
            onActivate();
        }
        visible = true;
    }

    /**
     * Unlike activate, this calls onDeactivate every time, even when the page is already hidden.
     */
    private void deactivate()
    {
        onDeactivate();
        visible = false;
    }

    public void release()
    {
        if (presenter != null)
        {
            presenter.release();
        }
        if (delayedTask != null)
        {
            ThreadUtils.removeFromMainThread(delayedTask);
            delayedTask = null;
        }
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});
    }

    protected void onActivate()
    {

    }

    protected void onDeactivate()
    {

    }


}
