/*
 * Hosts the main page's bottom UI as children of one frame over the page: a bottom navigation bar,
 * a playing bar, a queue panel and two shadow images. It starts with two empty placeholder views,
 * and the controller's setters swap in real views at the placeholders' child indexes, which fixes
 * the draw order: bottom bar, queue panel, playing bar, then the shadows. Showing or hiding the
 * bottom bar slides it by its height and posts events on the default EventBus. Shadow images load
 * lazily on first draw and take the current skin color.
 */
package com.zaltatro.android.app.additionalui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.android.app.additionalui.playingbar.BottomTabView;
import com.zaltatro.android.app.child.ChildPageEvent;
import com.zaltatro.android.app.guide.x5.GuideStepEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.base.NavigationBarCompat;

import de.greenrobot.event.EventBus;

/**
 * 主页面root下的辅助component
 * 包含 播放bar、底部导航栏
 */
public class AdditionalLayout extends FrameLayout {
    /**
     * Starts as an empty placeholder that setMainBottomBarRoot replaces; it is public, so it is
     * read directly as well as through getMainBottomBarView.
     */
    public View mainBottomBarRoot;
    private View playingBarRoot;
    private Context context;
    private AdditionalUiController controller;
    private ImageView firstShadowView;
    private ImageView secondShadowView;

    public AdditionalLayout(Context context, AdditionalUiController controller) {
        super(context);
        this.context = context;
        this.controller = controller;
        mainBottomBarRoot = new View(context);
        addView(mainBottomBarRoot);

        playingBarRoot = new View(context);
        addView(playingBarRoot);
        initShadowViews(context);
        setTag(805306114, 911203571);
    }

    private void initShadowViews(Context context) {
        firstShadowView = new ImageView(context);
        // -2 is WRAP_CONTENT on both sides; both shadows start GONE and nothing in this class
        // shows them, so callers reach them through the getters.
        addView(firstShadowView, new ViewGroup.LayoutParams(-2, -2));
        secondShadowView = new ImageView(context);
        addView(secondShadowView, new ViewGroup.LayoutParams(-2, -2));
        firstShadowView.setVisibility(View.GONE);
        secondShadowView.setVisibility(View.GONE);
    }

    public void setMainBottomBarRoot(View mainBottomBarRoot) {
        // The new view goes in at the placeholder's index before the placeholder is removed, so it
        // takes over the same draw-order slot. If the given view already has a parent it is
        // neither added nor moved; only the field changes and the old view stays in the layout.
        int index = indexOfChild(this.mainBottomBarRoot);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        if (mainBottomBarRoot.getParent() == null) {
            addView(mainBottomBarRoot, index, params);
            removeView(this.mainBottomBarRoot);
        }
        this.mainBottomBarRoot = mainBottomBarRoot;
    }

    public void setPlayingBarRoot(View playingBarRoot) {
        int index = indexOfChild(this.playingBarRoot);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        // The margin is the dimension c_, plus the window's bottom inset when the navigation bar
        // is translucent; for example 150 px plus a 126 px inset gives 276 px.
        if (NavigationBarCompat.isTranslucentNavigationBar()) {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.c_)
                    + NavigationBarCompat.getWindowBottomInset();
        } else {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.c_);
        }

        // There is no parent check here, so the view must not already have a parent, as addView
        // throws IllegalStateException for one.
        addView(playingBarRoot, index, params);
        removeView(this.playingBarRoot);
        this.playingBarRoot = playingBarRoot;
    }

    /** The queue panel opens over the page, under the playing bar so that the bar's buttons stay on top. */
    public void setQueuePanelRoot(View queuePanelRoot) {
        // Must run after setPlayingBarRoot because it reads the playing bar's index: with children
        // [bottom bar, playing bar, shadow, shadow] the panel goes in at 1 and the playing bar
        // moves to 2.
        addView(queuePanelRoot, indexOfChild(playingBarRoot), new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setExtraPanelView(View extraPanelView) {
        
    }

    public void setMenuPanelView(View menuPanelView) {
        
    }

    public void setSharePlayingBarRoot(View sharePlayingBarRoot) {
        
    }

    /**
     * 设置底部导航栏升降的动画
     *
     * @param visible true 表示显示 false 表示隐藏
     */
    public void setBottomTabResumed(boolean visible) {
        // Only a BottomTabView is animated; a null field or any other view returns here, so the
        // placeholder ignores resume changes.
        if (mainBottomBarRoot == null || !(mainBottomBarRoot instanceof BottomTabView))
            return;

        int barHeight = BottomTabView.barHeight;

        ((BottomTabView) mainBottomBarRoot).setIsOnResume(visible);

        animateBottomTab(mainBottomBarRoot, 0, barHeight, visible);
        onResumeStateChanged(visible);

        // Hiding posts the guide step event at once, while the slide is still running.
        if (!visible) {
            EventBus.getDefault().post(new GuideStepEvent(1));
        }

    }

    private void animateBottomTab(final View view, int startPoint, int endPoint, final boolean visible) {
        // The target translationY is startPoint when showing and endPoint when hiding; with the
        // caller's 0 and barHeight, for example 150, showing slides back to 0 and hiding slides
        // down to 150 over 200 ms.
        float dur = visible ? startPoint : endPoint;

        if (DebugLog.isDebug) {
            DebugLog.debug("animBottomTab", "animBottomTab ---: " + visible);
        }
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "translationY", dur);
        mAnim.setDuration(200);
        mAnim.addListener(new Animator.AnimatorListener() {

            public void onAnimationStart(Animator animation) {
                final boolean isBottomtab = (mainBottomBarRoot instanceof BottomTabView);
            }

            public void onAnimationRepeat(Animator animation) {

            }

            // After a hide, and only if the bar is still a BottomTabView, a ChildPageEvent is
            // posted; a cancelled animation also reaches onAnimationEnd.
            public void onAnimationEnd(Animator animation) {
                if (!visible && (mainBottomBarRoot instanceof BottomTabView)) {
                    EventBus.getDefault().post(new ChildPageEvent());
                }
            }

            public void onAnimationCancel(Animator animation) {

            }
        });
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.start();
    }

    private void onResumeStateChanged(boolean isOnResume) {

    }

    public void setKtvMiniBarRoot(View ktvMiniBarRoot) {

    }

    public void setAIMiniBarRoot(View aiMiniBarRoot) {
    }

    public View getFirstShadowView() {
        return firstShadowView;
    }

    public View getSecondShadowView() {
        return secondShadowView;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Each shadow gets its image and tint on its first draw, which also covers
        // applySkinToShadows having run before any image was set.
        if (child == firstShadowView && firstShadowView.getDrawable() == null) {
            firstShadowView.setImageResource(R.drawable.f8b);
            applySkinFilter(firstShadowView);
        }
        if (child == secondShadowView && secondShadowView.getDrawable() == null) {
            secondShadowView.setImageResource(R.drawable.e7m);
            applySkinFilter(secondShadowView);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * 对阴影之类的raw资源应用皮肤色彩filter，达到不同皮肤不同阴影色彩的效果
     */
    private boolean applySkinFilter(ImageView shadowImageView) {
        Drawable shadowDrawable = shadowImageView.getDrawable();
        // Returns false and changes nothing while no image is set; SRC_ATOP keeps the image's
        // alpha and replaces its color, so the shadow keeps its shape but takes the skin color.
        if (shadowDrawable != null) {
            final int col = SkinManager2.getInstance().getColor("skin_common_widget", R.color.skin_common_widget);
            shadowDrawable.setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
            return true;
        }
        return false;
    }

    /**
     * 应用皮肤到阴影
     */
    public void applySkinToShadows() {
        applySkinFilter(firstShadowView);
        applySkinFilter(secondShadowView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // 失去窗口焦点时，清除当前持有焦点的View的焦点
        if (!hasWindowFocus && hasFocus()) {
            View focusView = findFocus();
            if (focusView != null) {
                if (DebugLog.isDebug) {
                    DebugLog.log("burone-focus", "如果你在AdditionalLayout里有什么关于焦点的异常，查看下这里。这个焦点View即将被清除焦点： focus = " + focusView.toString());
                }
                focusView.setFocusable(false);
                focusView.setFocusableInTouchMode(false);
                focusView.clearFocus();
                if (DebugLog.isDebug) {
                    Log.i("burone-focus", "isFocused = " + focusView.isFocused() + ", onWindowFocusChanged. focusable = " + focusView.isFocusable() + ", focusableintouchmode = " + focusView.isFocusableInTouchMode());
                }
            }
        }
    }

    public View getMainBottomBarView() {
        return mainBottomBarRoot;
    }
}
