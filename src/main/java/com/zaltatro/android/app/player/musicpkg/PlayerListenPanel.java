/*
 * Hosts the listen-prompt bar in a percent layout and forwards prompt text, mode and refresh calls
 * to a ListenPromptBarDelegate bound directly to the inflated child iqa. Its own logic is a
 * one-second slide-down hide: setPanelStatus moves translationY from 0 to a computed height and
 * can post sticky PanelOffsetEvents on every frame. A handler message set for 1100 ms also runs
 * the end step, and whichever path runs first clears isAnimating and removes the message, so the
 * other does nothing. Calls that arrive mid-animation only update visible and isSendEvent, which
 * onAnimationEndProcess compares afterwards.
 */
package com.zaltatro.android.app.player.musicpkg;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.domain.radio.event.PanelOffsetEvent;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import android.support.percent.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

public class PlayerListenPanel extends PercentRelativeLayout {

    private boolean isAnimating; //动画播放中
    /**
     * Target state requested by the latest setPanelStatus call; this class only ever assigns false
     * to it.
     */
    private boolean visible;
    /**
     * Latest request, read only by onAnimationEndProcess when it re-runs; frame events use the
     * parameter captured by the call that started the animation.
     */
    private boolean isSendEvent;
    private Handler animHandler;

    private ListenPromptBarDelegate listenPromptBar;

    public PlayerListenPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerListenPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.b0k, this, true);
        // With a null stub, the delegate's ensureInflated never inflates, and the bar is bound to
        // the already inflated iqa.
        listenPromptBar = new ListenPromptBarDelegate(null);
        listenPromptBar.bindView(findViewById(R.id.iqa));
    }

    /**
     * Supplies the prompt type and the page-resume listener that the delegate's statistics step
     * dereferences.
     */
    public void setPanelMode(int panelMode, ListenPromptBarDelegate.PageResumeListener listener) {
        listenPromptBar.setPromptType(panelMode, listener);
    }

    /**
     * Changes only the bottom padding of the bar root; a later play-page style (modes 2-4) resets
     * it to 0.
     */
    public void setPaddingBottomLittle(int padding){
        View paddingView = findViewById(R.id.iqa);
        paddingView.setPadding(paddingView.getPaddingLeft(), paddingView.getPaddingTop(), paddingView.getPaddingRight(), padding);
    }

    public void updatePrompt(boolean vipSong, int freeListenDurationOringal) {
        listenPromptBar.updatePrompt(vipSong, freeListenDurationOringal);
    }

    public void refreshPrompt() {
        listenPromptBar.onRefresh();
    }

    private boolean autoHeight;

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    public boolean isAutoHeight() {
        return this.autoHeight;
    }

    public void setListenPanelMode(int viewMode) {
        listenPromptBar.setViewMode(viewMode);
    }


    /**
     * 收起播放控制面板并播放动画，动画过程中按需发送偏移事件
     *
     * @param showMiniBar 仅用于日志
     * @param isSendEvent 是否发送偏移事件
     */
    public void setPanelStatus(boolean showMiniBar, boolean isSendEvent) {
        if (DebugLog.isDebug)
            DebugLog.log("PlayerListenPanel" + this.hashCode(), "setPanelStatus canVisible:" + showMiniBar + ",isSendEvent:" + isSendEvent);

        // While animating, only the request is recorded; the running animation is not restarted.
        if (isAnimating) {
            this.visible = false;
            this.isSendEvent = isSendEvent;
        } else {

            // A panel that is not visible has nothing to slide away, so no animation or event
            // happens.
            if (!PlayerUtils.isViewVisible(this)) {
                return;
            }

            isAnimating = true;

            this.visible = false;
            this.isSendEvent = isSendEvent;

            // Element 1 of getScreenSize is the base length for both fractions.
            int screenWidth = DisplayUtils.getScreenSize(getContext())[1];

            final float ratioMiniHeight = PlayerUtils.getFractionValue(getResources(), R.fraction.a1);
            final float ratioMiniOffSetH = PlayerUtils.getFractionValue(getResources(), R.fraction.a2);

            // Both lengths are resource fractions of that base; for example, a 0.1 fraction on a
            // base of 1080 gives 108 px.
            float miniHeight = ratioMiniHeight * screenWidth;
            float miniOffsetH = ratioMiniOffSetH * screenWidth;

            float finalMiniHeight;    // ###在补间动画中得到的最终消失距离
            float finalOffsetH;

            if (autoHeight) {
                float height = getAutoHeight();
                // A parent height of 0, such as before layout, falls back to the screen-based
                // height.
                if (height != 0) {
                    finalMiniHeight = height;
                } else {
                    finalMiniHeight = miniHeight;
                }
            } else {
                finalMiniHeight = miniHeight;
            }

            finalOffsetH = miniOffsetH;

            final ValueAnimator animator = ObjectAnimator.ofFloat(this, "Radio", 1, 0);

            // Re-arms the delegate's once-only exposure flag so that the next type 1 prompt can
            // report again.
            listenPromptBar.setCanSendStatistics(true);
            animator.setDuration(1000);
            animator.start();
            final float finalMiniHeight1 = finalMiniHeight;
            final float finalOffsetH11 = finalOffsetH;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float f = (Float) valueAnimator.getAnimatedValue();
                    // f runs from 1 down to 0, so translation goes from 0 to the full height: f =
                    // 0.5 places the panel halfway down.
                    float value = f * finalMiniHeight1;
                    setTranslationY(finalMiniHeight1 - value);

                    if (isSendEvent) {
                        // Frame events use type 48 and the final event uses 49; each carries f,
                        // the offset scaled by f, and the full offset.
                        Object event = new PanelOffsetEvent((short) 48, f, finalOffsetH11 * f, finalOffsetH11);

                        EventBus.getDefault().postSticky(event);
                    }
                }
            });

            final float finalMiniHeight2 = finalMiniHeight;
            final float finalOffsetH22 = finalOffsetH;
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Skips the end step if the delayed handler message already ran it.
                    if (isAnimating) {
                        onAnimationEndProcess(false, isSendEvent, finalMiniHeight2, finalOffsetH22);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            if (DebugLog.isDebug)
                DebugLog.log("PlayerListenPanel" + this.hashCode(), "onAnimationStart isVisible:" + false + ",isSendEvent" + isSendEvent + ",finalMiniHeight" + finalMiniHeight2 + ",finalOffsetH:" + finalOffsetH22);

            // Replaces any earlier pending fallback, so only one end message is queued at a time.
            getAnimHandler().removeMessages(1);
            Message message = getAnimHandler().obtainMessage(1, new AnimEndRunnable(false, isSendEvent, finalMiniHeight2, finalOffsetH22));
            getAnimHandler().sendMessageDelayed(message, 1100);
        }

    }

    /**
     * Removes the fallback message first, so the end step runs once per animation.
     */
    private void onAnimationEndProcess(boolean visible, boolean isSendEvent, float finalMiniHeight, float finalOffsetH) {
        getAnimHandler().removeMessages(1);

        if (!visible) {
            PlayerUtils.hideViews(this);
            // The hidden panel keeps its full translation, so a later show has to reset
            // translationY itself.
            setTranslationY(finalMiniHeight);
        } else {
            setTranslationY(0);
        }

        // Cleared before the possible setPanelStatus call, which would otherwise only record the
        // request and return.
        this.isAnimating = false;

        if (this.visible != visible) {

            setPanelStatus(this.visible, this.isSendEvent);

        } else {
            if (isSendEvent) {
                // The final event reports f as 1 or 0 together with the matching offset.
                float f = visible ? 1 : 0;
                PanelOffsetEvent event = new PanelOffsetEvent((short) 49, f, finalOffsetH * f, finalOffsetH);
                EventBus.getDefault().postSticky(event);
            }
        }

        if (DebugLog.isDebug)
            DebugLog.log("PlayerListenPanel" + this.hashCode(), "onAnimationEndProcess isVisible:" + visible + ",isSendEvent" + isSendEvent + ",finalMiniHeight" + finalMiniHeight);

    }

    private Handler getAnimHandler() {
        if (this.animHandler == null) {
            // Bound to the main looper, so the fallback task runs on the UI thread, which is
            // required for the view changes it makes.
            this.animHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only message 1 carrying a Runnable is handled; anything else is ignored.
                    if (msg.what == 1 && msg.obj instanceof Runnable) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("PlayerListenPanel" + hashCode(), "MSG_ANIM_END");
                        }
                        Runnable task = (Runnable) msg.obj;
                        task.run();
                    }
                }
            };
        }
        return this.animHandler;
    }

    public boolean getIsVisible() {
        return this.visible;
    }

    /**
     * Requires the parent to be a ViewGroup that has been attached; its height is 0 before layout.
     */
    public float getAutoHeight() {
        float radio = PlayerUtils.getFractionValue(getResources(), R.fraction.a1);
        int height = ((ViewGroup) getParent()).getHeight();

        return height * radio;
    }

    /**
     * Keeps the arguments fixed when scheduled, so the delayed run uses the values that were
     * current when the animation started.
     */
    private class AnimEndRunnable implements Runnable {

        private boolean finalVisible;
        private boolean isSendEvent;
        private float finalMiniHeight;
        private float finalOffsetH;

        public AnimEndRunnable(boolean finalVisible, boolean isSendEvent, float finalMiniHeight, float finalOffsetH) {
            this.finalVisible = finalVisible;
            this.isSendEvent = isSendEvent;
            this.finalMiniHeight = finalMiniHeight;
            this.finalOffsetH = finalOffsetH;
        }

        @Override
        public void run() {
            onAnimationEndProcess(finalVisible, isSendEvent, finalMiniHeight, finalOffsetH);
        }
    }


}
