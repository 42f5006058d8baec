/*
 * Holds the player page's title area and a top player bar in one layout and slides them vertically
 * against each other. setViewTopTitleTranslationY shifts a scroll value by
 * viewTopTranslationOffset and, by its sign, starts either the show or the hide animator. Both
 * animators move the title area's children and the top bar between 0 and minus the title area's
 * height, and pass each step to offsetListener. That listener fades the player fragment's root
 * view. isTitleShown flips as each animation starts, so repeated calls in the same direction do
 * nothing. setPlayerFragment must be called before any animation runs, because the listener reads
 * the fragment.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.func.title.TitleFuncMainView;
import com.zaltatro.android.app.player.domain.func.title.TitleTopPlayerView;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 播放页顶部标题栏，包含主标题区与顶部播放条
 */
public class TitleFuncView extends BaseMvpFrameLayout implements MvpView {

    private TitleFuncMainView mainView;
    private TitleTopPlayerView topPlayerView;

    private PlayerFragment playerFragment;

    /**
     * Amount subtracted from each incoming translation before the show or hide decision.
     */
    private int viewTopTranslationOffset = 0;
    /**
     * Bounds of the slide. maxTranslationY stays 0, the resting position, and minTranslationY
     * becomes minus the title area's height in onSizeChanged. Until then both are 0.
     */
    private int maxTranslationY = 0;
    private int minTranslationY = 0;
    /**
     * Created on first use and then reused. Each one captures minTranslationY and maxTranslationY
     * as they are at creation time, so a later size change does not alter an existing animator's
     * range.
     */
    private ValueAnimator showAnimator = null;
    private ValueAnimator hideAnimator = null;
    /**
     * True from the moment showTitleBar starts its animation until hideTitleBar starts the
     * opposite one.
     */
    private boolean isTitleShown = false;

    /**
     * Receives each animated position together with the start and end values of the running
     * animation, so the receiver can tell the direction.
     */
    public interface OffsetListener {
        void onOffsetChanged(int offset, int from, int to);
    }

    public TitleFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.c82, this,
                true);
    }

    @Override
    protected void onViewCreated(View view) {
        findViews();
        setImmersive(getContext());
        // The top bar starts hidden. The show animator makes it visible on its first frame.
        topPlayerView.setVisibility(INVISIBLE);
        // Posted so it runs after layout, when the title area's measured height is known. The top
        // bar copies the title area's layout params and is pushed down by that height, to sit just
        // below it.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mainView.getLayoutParams();
                if (params != null) {
                    topPlayerView.setLayoutParams(params);
                }
                topPlayerView.setTranslationY(mainView.getMeasuredHeight());
            }
        });
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int height = getMeasuredHeight();
        // Zero-sized passes are skipped, so the bound is set only from a real layout.
        if (getMeasuredWidth() != 0 && height != 0) {
            // 偏移的范围为0->-mainView.getMeasuredHeight()，正常处于0位置，向上偏移到最大值完全隐藏
            minTranslationY = -mainView.getMeasuredHeight();
        }
    }

    public void setPlayerFragment(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
        mainView.setPlayerFragment(playerFragment);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: all behaviour lives in this view's own methods.
        return null;
    }

    private void setImmersive(Context context) {
        // On API 19 and higher, the title area gets a top margin equal to the status bar height so
        // it sits below the status bar.
        if (DisplayUtils.getSdkInt() >= 19) {
            mainView.setMarginTop(DisplayUtils.getStatusBarHeight(context));
        }
    }

    @Override
    protected void onPause() {

    }

    private void findViews() {
        mainView = (TitleFuncMainView) contentView.findViewById(R.id.dab);
        topPlayerView = (TitleTopPlayerView) contentView.findViewById(R.id.lkc);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 分享任务卡顶部提示
     */
    public void onTopPlayerHidden() {
        // The share-mission animation runs only while the top bar is not visible. A null bar also
        // skips it.
        if (topPlayerView != null && topPlayerView.getVisibility() != VISIBLE) {
            mainView.showShareMissionAnim();
        }
    }

    public void resetMainView() {
        if (mainView != null) {
            mainView.resetShareMission();
        }
    }

    public void setMapVisible(int visibility) {
        mainView.setMapVisible(visibility);
    }

    public PlayerImageButton getBtnShare() {
        return mainView.shareButton;
    }

    public TitleFuncMainView getTitleFuncMainView() {
        return mainView;
    }

    public TitleTopPlayerView getTitleTopPlayerView() {
        return topPlayerView;
    }

    public void setRightShareIcon(float alpha) {
        mainView.setRightShareIcon(alpha);
    }

    public void setRightSettingIcon(float alpha) {
        mainView.setRightSettingIcon(alpha);
    }


    public void setTitleAlpha(float alpha) {
        mainView.setTitleAlpha(alpha);
    }


    /**
     * Shows the top bar by animating from 0 to minus the title height. The title area's children
     * slide up out of place while the bar slides from just below the title area to the top. With a
     * 200-pixel title area, a frame at -50 moves the children 50 pixels up and puts the bar at
     * 150.
     */
    public void showTitleBar() {
        if (isTitleShown) {
            return;
        }

        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofInt(maxTranslationY, minTranslationY);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int position = (int) animation.getAnimatedValue();
                    setPlayerBarPositionRelated(position);
                    // Set on every frame because cancelling the hide animator below fires its
                    // cancel callback, which makes the bar INVISIBLE.
                    topPlayerView.setVisibility(View.VISIBLE);
                    if (offsetListener != null) {
                        offsetListener.onOffsetChanged(position, maxTranslationY, minTranslationY);
                    }
                }
            });
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        // Stops the opposite slide, then restarts this one from its first value even if it was
        // already running.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        if (showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        showAnimator.start();
        // Set when the animation starts rather than when it ends, so a hide request can interrupt
        // a show in progress.
        isTitleShown = true;
    }

    /**
     * Reverse slide, from minus the title height back to 0. The bar is made INVISIBLE when this
     * animation ends or is cancelled.
     */
    public void hideTitleBar() {
        if (!isTitleShown) {
            return;
        }
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofInt(minTranslationY, maxTranslationY);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int position = (int) animation.getAnimatedValue();
                    setPlayerBarPositionRelated(position);
                    if (offsetListener != null) {
                        offsetListener.onOffsetChanged(position, minTranslationY, maxTranslationY);
                    }
                }
            });
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    topPlayerView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    topPlayerView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        hideAnimator.start();
        isTitleShown = false;
    }

    /**
     * Moves the title area's children rather than the area itself, and keeps the top bar exactly
     * one title height below them. Position 0 puts the bar at the title height, and position minus
     * the height puts it at 0.
     */
    private void setPlayerBarPositionRelated(int position) {
        // 主标题区的子view按偏移量平移
        int count = mainView.getChildCount();
        for (int i = 0; i < count; i++) {
            mainView.getChildAt(i).setTranslationY(position);
        }
        //topPlayer位置与背景的translate
        topPlayerView.setTranslationY(position + mainView.getMeasuredHeight());
    }

    // 按偏移量决定显示或隐藏顶部播放条
    public void setViewTopTitleTranslationY(int translationY) {
        // Example with an offset of 100: input 60 gives -40, which shows the bar, and input 150
        // gives 50, clamped to 0, which hides it. Once minTranslationY is negative, clamping keeps
        // the sign, so the sign alone decides. While minTranslationY is still 0, every value
        // clamps to 0 and the result is a hide.
        int newTranslationY = translationY - viewTopTranslationOffset;
        if (newTranslationY < minTranslationY) {
            newTranslationY = minTranslationY;
        } else if (newTranslationY > maxTranslationY) {
            newTranslationY = maxTranslationY;
        }
        if (newTranslationY < 0) {
            showTitleBar();
        } else {
            hideTitleBar();
        }
    }

    public void setViewTopTranslationYOffset(int offset) {
        viewTopTranslationOffset = offset;
    }

    public boolean isTitleBarShown() {
        return isTitleShown;
    }

    /**
     * Fades the player fragment's root view in step with the slide, using alpha = 1 - |offset| /
     * |from - to|. While showing, from is 0 and to is -200: offset -50 gives 0.75, and offset -200
     * gives 0, at which point the root is made INVISIBLE. During a hide the range is reversed,
     * alpha climbs back toward 1, and the root is made VISIBLE on the first frame.
     */
    private OffsetListener offsetListener = new OffsetListener() {
        @Override
        public void onOffsetChanged(int offset, int from, int to) {
            View fragmentRoot = playerFragment.getView();

            if (fragmentRoot != null) {

                float alpha = 1 - Math.abs(offset) / Math.abs((float) (from - to));

                if (from > to) {
                    fragmentRoot.setAlpha(alpha);
                    if (alpha <= 0) {
                        fragmentRoot.setVisibility(View.INVISIBLE);
                    }
                } else {
                    fragmentRoot.setAlpha(alpha);
                    if (fragmentRoot.getVisibility() != View.VISIBLE) {
                        fragmentRoot.setVisibility(View.VISIBLE);
                    }
                }
            }

            // While the fragment reports its swipe as locked, this view's background is set to
            // transparent on every animation step.
            if (TitleFuncView.this.playerFragment.isSwipeLocked()) {
                TitleFuncView.this.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };
}
