/*
 * Base for the splash cover animations: each strategy reads the screen size once when constructed,
 * gets its views through bindViews, and runs its sequence when startAnimation is called with the
 * target rectangle and a completion callback. The window manager is kept here so a subclass can
 * hand it on when it finishes.
 */
package com.zaltatro.android.splash.oneshot.anim;

import android.graphics.Rect;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.oneshot.OneShotCropImageView;
import com.zaltatro.android.splash.oneshot.OneShotController.OneShotCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Locale;

/**
 * 封面背景图的播放动画，使用策略模式
 */

public abstract class AnimateStrategy {

    protected WindowManager windowManager ;
    protected int screenWidth = -1;
    protected int screenHeight = -1;
    protected Rect targetRect ;

    /**
     * The size comes from the application context, not from a view, so it is known before any view
     * is bound; subclasses use it as the cover's starting size.
     */
    protected AnimateStrategy(){
        targetRect = new Rect();
        int[] screenWeightHeight = DisplayUtils.getScreenSize(KGApplication.getContext());
        screenWidth = screenWeightHeight[0];
        screenHeight = screenWeightHeight[1];
        DebugLog.log("AnimateStategy", String.format(Locale.CHINA,"screenHeight:%s,screenWidth:%s",screenHeight,screenWidth));
    }

    //开始跳转动画
    public abstract void startAnimation(Rect coverRect, ImageView childBk, OneShotCallback  listener);
    //将视图进行绑定
    public abstract void bindViews(OneShotAnimView animView, LinearLayout coverWrapper, OneShotCropImageView coverImage, ImageView targetImage);
    /**
     * Call this before the animation ends; a subclass that passes windowManager to its callback
     * passes null otherwise.
     */
    public void setWindowManager(WindowManager windowManager){
        this.windowManager = windowManager;
    }
}
