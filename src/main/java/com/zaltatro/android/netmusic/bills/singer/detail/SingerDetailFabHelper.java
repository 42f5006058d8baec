/*
 * Manages the floating publish button on a singer detail page. It finds the button in the fragment
 * and offsets it from the bottom-right corner. On a click it tracks the tap, plays a scale bounce,
 * reports a trace and shows a publish-choice dialog. Visibility goes through a FadeAnimationHelper
 * whose canAnimate override needs all of these: onPageShown and bindUserId have both run, a user
 * is logged in, and that user's id equals the bound id. The fragment forwards scroll, tab and skin
 * events, which go to that helper or to the dialog.
 */
package com.zaltatro.android.netmusic.bills.singer.detail;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.util.FadeAnimationHelper;
import com.zaltatro.android.netmusic.bills.singer.detail.dialog.PublishChooseDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.helper.UiHandler;

public class SingerDetailFabHelper implements SkinAware {
    private SingerDetailFragment fragment;

    private View button;

    /**
     * started is set by onPageShown and singerIdSet by bindUserId; canAnimate stays false until
     * both are true.
     */
    private boolean started, singerIdSet;
    /**
     * Created on the first click and reused for later clicks; it stays null until then, which is
     * why updateSkin checks it.
     */
    private PublishChooseDialog popup;
    /**
     * Compared with UserPrefs.getUserId() in canAnimate, so the button can only animate for the
     * logged-in user whose id was bound here.
     */
    private long boundUserId;

    public SingerDetailFabHelper(SingerDetailFragment fragment) {
        this.fragment = fragment;

        // The right margin is 8 dp. The bottom margin is 10 dp plus the at4 dimension, with the
        // sum truncated to int.
        button = fragment.findViewById(R.id.m0x);
        ViewUtils.setMargins(button, 0, 0, DisplayUtil.dip2px(fragment.getContext(), 8.0F), (int) (DisplayUtil.dip2px(fragment.getContext(), 10.0F) + fragment.getResources().getDimension(R.dimen.at4)));
        button.setOnClickListener(new View.OnClickListener() {
            public void onButtonClick(View v) {
                playClickAnimation(v);
                showPopup();
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SINGER_PUBLISH_BUTTON)
                        .setSvar1(String.valueOf(SingerDetailFabHelper.this.fragment.getSingerId())));
            }

            @Override
            public void onClick(View v) {
                // Tracking runs inside a catch-all so that a failure in the collector cannot stop
                // the animation, popup and trace that follow.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignore) {
                }
                onButtonClick(v);
            }
        });

        // visibilityHelper is declared below the constructor, but Java runs field initializers
        // before the constructor body, so it is already non-null here.
        visibilityHelper.setTarget(button);
    }

    private FadeAnimationHelper visibilityHelper = new FadeAnimationHelper() {
        @Override
        protected boolean canAnimate() {
            // Four conditions must all hold; if any is false, canAnimate returns false.
            return started && singerIdSet && UserPrefs.isLogin() && UserPrefs.getUserId() == boundUserId;
        }
    };

    /**
     * Together with bindUserId, this is one of the two calls canAnimate waits for. Each one
     * requests visibility again, so whichever call comes second makes the request once both flags
     * are set.
     */
    public void onPageShown() {
        started = true;
        visibilityHelper.setVisible(true);
    }

    public void bindUserId(long boundUserId) {
        singerIdSet = true;
        this.boundUserId = boundUserId;
        visibilityHelper.setVisible(true);
    }

    /**
     * Grows the view from 80% to 100% of its size around its centre over 300 ms. The overshoot
     * interpolator makes it pass full size briefly before settling.
     */
    private void playClickAnimation(View button) {
        ScaleAnimation animationSet = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animationSet.setInterpolator(new OvershootInterpolator());
        animationSet.setDuration(300);
        button.setAnimation(animationSet);
        animationSet.start();
    }

    /**
     * The dialog is given fragment.getSingerId() on every click, not just once. It is shown 50 ms
     * later through UiHandler rather than inside the click callback.
     */
    private void showPopup() {
        if (popup == null) {
            popup = new PublishChooseDialog(fragment);
        }
        popup.setUserId(fragment.getSingerId());
        UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.show();
            }
        }, 50L);
    }

    /**
     * A zero scroll delta is ignored. Any other delta, in either direction, asks for the button to
     * be shown.
     */
    public void onScrollChanged(int byVal) {
        if (byVal != 0) {
            visibilityHelper.setVisible(true);
        }
    }

    /** Another tab was selected: the button is asked to show again, as after a scroll. */
    public void onTabSelected(int position) {
        visibilityHelper.setVisible(true);
    }

    public void showButton() {
        visibilityHelper.setVisible(true);
    }

    public void hideButton() {
        visibilityHelper.setVisible(false);
    }

    @Override
    public void updateSkin() {
        if (popup != null) {
            popup.updateSkin();
        }
    }

    /**
     * Same layout as the constructor with bottomMargin added. Here the at4 dimension is truncated
     * to int on its own before the sum.
     */
    public void updateBottomMargin(int bottomMargin) {
        ViewUtils.setMargins(button, 0, 0, DisplayUtil.dip2px(fragment.getContext(), 8.0F), bottomMargin +
                DisplayUtil.dip2px(fragment.getContext(), 10.0F) + (int) fragment.getResources().getDimension(R.dimen.at4));
    }

    /**
     * Both scroll-offset methods pass the value straight to the fade helper, which decides how to
     * use it.
     */
    public void setScrollOffset(int offset) {
        visibilityHelper.setStateAnimated(offset);
    }

    public void onScrollStateChanged(int offset) {
        visibilityHelper.setOffset(offset);
    }
}
