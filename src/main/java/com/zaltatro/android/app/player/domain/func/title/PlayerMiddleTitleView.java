/*
 * Shows a vertically stacked, horizontally centred title block, inflated from R.layout.c84, only
 * while PlayerSettings.blurLevel is 1 and the queue is non-empty. Its nested presenter rechecks
 * visibility on PlayerEvent codes 1, 2, 3, 11 and 20. On a SoclipCountDownView.CountDownEvent with
 * code 0, it animates the top padding to the Integer that the event carries. Only one padding
 * animation runs at a time.
 */
package com.zaltatro.android.app.player.domain.func.title;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.soclip.view.SoclipCountDownView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpLinearLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlayerMiddleTitleView extends BaseMvpLinearLayout implements View.OnClickListener, MvpView {
    /**
     * Holds the running padding animation so that a new target can cancel it; it stays null until
     * the first animatePadding call.
     */
    private ValueAnimator padAnimator;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public PlayerMiddleTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerMiddleTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.c84, this);
    }

    @Override
    protected void initView(View rootView) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    public void onClick(View v) {
    }

    protected MiddleTitlePresenter newPresenter() {
        return new MiddleTitlePresenter(this);
    }

    public static class MiddleTitlePresenter extends BasePresenter<PlayerMiddleTitleView> {

        public MiddleTitlePresenter(PlayerMiddleTitleView view) {
            super(view);
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null)
                return;

            switch (event.getWhat()) {
                case 1:
                case 2:
                case 3:
                case 11:
                case 20:
                    getView().updateVisibility();
                    break;
            }
        }

        public void onEventMainThread(SoclipCountDownView.CountDownEvent event) {
            if (getView() == null)
                return;

            // Events with another code, or whose first argument is not an Integer (null included),
            // are ignored.
            if (event.getWhat() == 0 && event.getArgument(0) instanceof Integer) {
                int padding = (Integer) event.getArgument(0);
                getView().animatePadding(padding);
            }
        }
    }

    public void animatePadding(int paddingTop) {
        // Cancelling first stops two animators from writing paddingTop at once. The new animator
        // starts from the current padding, so an interrupted move continues from where it stopped.
        // For example, a move from 0 to 120 cut off at 60 and retargeted to 40 runs from 60 to 40.
        if (padAnimator != null) {
            padAnimator.cancel();
        }
        padAnimator = ValueAnimator.ofInt(getPaddingTop(), paddingTop);
        padAnimator.setDuration(300);
        padAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Only the top padding changes; left, right and bottom are reread on each frame
                // and kept as they are.
                setPadding(getPaddingLeft(), value, getPaddingRight(), getPaddingBottom());
            }
        });
        padAnimator.start();
    }

    public void updateVisibility() {
        // This view requires blurLevel 1 while PlayerBottomTitleView needs 2, so a single settings
        // value never makes both visible.
        if (PlayerSettings.blurLevel == 1 && PlaybackServiceUtil.getQueueSize() != 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
