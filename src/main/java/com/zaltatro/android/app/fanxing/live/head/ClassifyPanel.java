/*
 * Shows and hides a panel and its dot view. The first show plays a one-time entrance animation
 * through ClassifyPanelAnimator, and later shows only change visibility. initViews must run before
 * show, hide or onScrollStateChanged, because it creates the animator, handler and alpha animation
 * they use. When the first animation ends, a task is posted five seconds later that hides the
 * classify layout and posts a ClassifyBtnChangeEvent. A click on that layout does the same at
 * once.
 */
package com.zaltatro.android.app.fanxing.live.head;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.android.app.fanxing.live.event.ClassifyBtnChangeEvent;
import com.zaltatro.android.app.fanxing.live.event.ClassifyTryShowDialogEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * 房间分类面板显示与隐藏
 */
public class ClassifyPanel {

    private View panelView;
    private View dotView;
    private Handler handler;
    /**
     * shown is true from a show until the next hide. animated turns true once the entrance
     * animation has started and is never reset, so the animation plays at most once per instance.
     */
    private boolean shown = false;
    private boolean animated = false;
    private LinearLayout classifyLayout;
    private FrameLayout tryButton;

    private ClassifyPanelAnimator panelAnimator;

    private ObjectAnimator alphaAnimator;
    private boolean autoHide;
    /**
     * expanded is passed unchanged to every event this class posts and to ClassifyAlertManager.
     */
    private boolean expanded;

    public ClassifyPanel(View panelView, View dotView, boolean autoHide, boolean expanded) {
        this.panelView = panelView;
        this.dotView = dotView;
        this.autoHide = autoHide;
        this.expanded = expanded;
    }

    public void initViews() {
        panelAnimator = new ClassifyPanelAnimator();
        // The handler is only created when missing, so calling initViews again after release
        // restores the delayed hide.
        if (handler == null) {
            handler = new Handler();
        }
        if (panelView != null) {
            tryButton = (FrameLayout) panelView.findViewById(R.id.hn1);
            classifyLayout = (LinearLayout) panelView.findViewById(R.id.hn0);
            classifyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tracking errors are swallowed so a DataCollector failure cannot stop the
                    // click from hiding the layout.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {}

                    classifyLayout.setVisibility(View.GONE);
                    EventBus.getDefault().post(new ClassifyBtnChangeEvent(expanded));
                }
            });
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {}

                    // Marks the alert as not needing to show before posting the dialog event, then
                    // reports the click.
                    ClassifyAlertManager.getInstance().setNeedToShow(expanded, false);
                    EventBus.getDefault().post(new ClassifyTryShowDialogEvent(expanded));
                    ClassifyAlertManager.getInstance().reportButtonClick();
                }
            });
        }
        // Fades the panel from 0.3 to full opacity in 100 ms; onScrollStateChanged starts it when
        // scrolling stops.
        alphaAnimator = ObjectAnimator.ofFloat(panelView, "alpha",
                0.3F, 1F);
        alphaAnimator.setDuration(100);
    }


    public boolean show(View onTabView) {

        // Repeated calls while shown return true and replay nothing.
        if (shown) {
            return true;
        }

        if (panelView == null) {
            return false;
        }

        // Later shows skip the animation and keep the classify layout gone, so that layout only
        // appears during the first entrance.
        if (animated) {
            if (DebugLog.isDebug) {
                DebugLog.log("REQ-9317_test", "");
            }
            dotView.setVisibility(View.VISIBLE);
            panelView.setVisibility(View.VISIBLE);
            classifyLayout.setVisibility(View.GONE);
        } else {
            // Set before the animation runs, so a hide and show during it takes the plain branch
            // instead of replaying.
            animated = true;
            if (DebugLog.isDebug) {
                DebugLog.log("REQ-9317_test", "第一次执行动画");
            }
            panelAnimator.playAnimations(onTabView, panelView, dotView, new Runnable() {
                @Override
                public void run() {
                    // release nulls the handler, so an animation that finishes after release posts
                    // nothing.
                    if (handler != null) {
                        handler.postDelayed(hideRunnable, 5000);
                    }
                }
            });
        }
        // shown is set at once, even while the first animation is still running.
        shown = true;
        return true;
    }

    public boolean hide() {
        if (!shown || panelView == null) {
            return false;
        }

        // Cancelling clears the animator set and its end action, so an interrupted first animation
        // never schedules hideRunnable. A hideRunnable that was already posted stays queued until
        // release.
        if (panelAnimator != null) {
            panelAnimator.cancel();
        }
        panelView.setVisibility(View.GONE);
        dotView.setVisibility(View.GONE);
        shown = false;
        return true;
    }

    public boolean isShown() {
        return shown;
    }

    public View getDotView() {
        return dotView;
    }

    /** Whether the panel has played its first-show animation (later shows appear without it). */
    public boolean isAnimated() {
        return animated;
    }

    public void onScrollStateChanged(int state) {
        switch (state) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (alphaAnimator != null && !alphaAnimator.isRunning()) {
                    alphaAnimator.start();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (alphaAnimator != null && alphaAnimator.isRunning()) {
                    alphaAnimator.cancel();
                }
                // Alpha is set directly, so during a fling or drag the panel stays at 0.3 until
                // the idle state restarts the fade.
                panelView.setAlpha(0.3F);
                break;
            default:
                break;
        }
    }

    public void release() {
        if (handler != null) {
            // Passing null removes every pending callback, including a queued hideRunnable.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if the layout is still showing, so a click that already hid it causes no
            // second event.
            if (classifyLayout != null && classifyLayout.getVisibility() != View.GONE) {
                classifyLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(new ClassifyBtnChangeEvent(expanded));
            }
        }
    };
}
