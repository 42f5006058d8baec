/*
 * Builds the splash cover view: it inflates the layout, sizes the cover to the full screen, picks
 * an animation strategy from the shot type and binds the three views to it. Callers set the
 * bitmaps and the window manager, may call moveCoverToTop, and then call startAnimation. The
 * strategy reads isCoverAtDefault and getMakeTopMargin back to decide where to start, so
 * moveCoverToTop must come before startAnimation to have an effect.
 */
package com.zaltatro.android.splash.oneshot.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.oneshot.OneShotCropImageView;
import com.zaltatro.android.splash.oneshot.OneShotController.OneShotCallback;
import com.zaltatro.android.splash.oneshot.anim.crop.CropExpandAnimation;
import com.zaltatro.android.splash.oneshot.anim.c.OneShotCropAnim;
import com.zaltatro.android.splash.oneshot.anim.zoom.ZoomAnimation;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 启动页的播放动画View，用来组织动画，使用动画策略回调添加动画
 */

public class OneShotAnimView extends LinearLayout {

    //动画策略
    private AnimateStrategy animStrategy = null;

    //当前的动画的类型
    private String shotType = "song_list_head";

    //屏幕的高度
    private int screenHeight = -1;
    private int screenWidth = -1;
    //封面移到顶部时的上外边距
    private int topMargin = 0;
    //动画播放完时，cover是否在默认位置（也就是全屏的位置）
    private boolean coverAtDefault = true;

    /**启动广告封面**/
    private OneShotCropImageView coverImage;
    /**启动广告封面的容器**/
    private LinearLayout coverWrapper;
    /**启动广告封面上的前景图**/
    private ImageView targetImage;

    public OneShotCropImageView getCoverIv() {
        return coverImage;
    }

    public LinearLayout getCoverWraper(){
        return coverWrapper;
    }

    public void setCoverWraperClickListener(OnClickListener listener){
        coverWrapper.setOnClickListener(listener);
    }

    public ImageView getTargetIv() {
        return targetImage;
    }

    /**
     * shotType must be assigned before initView, which uses it to pick the strategy.
     */
    public OneShotAnimView(Context context, String shotType) {
        super(context);
        this.shotType = shotType;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bcc, this, true);
        coverWrapper = (LinearLayout) findViewById(R.id.je1);
        coverImage = (OneShotCropImageView) findViewById(R.id.je2);
        targetImage = (ImageView) findViewById(R.id.je3);

        //获取屏幕高度
        int[] screenWeightHeight = DisplayUtils.getScreenSize(context);
        screenHeight = screenWeightHeight[1];
        screenWidth = screenWeightHeight[0];
        //调整cover的宽高为屏幕的宽高
        ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        // The cover starts at exactly the screen size, which is where the strategies shrink from.
        lp.height = (int) (screenHeight * 1.0f);
        lp.width = screenWidth;
        coverImage.setLayoutParams(lp);

        //默认不显示前景图
        targetImage.setVisibility(View.GONE);

        // Any other type falls back to DefaultAnimStrategy; equals is called on the literal, so a
        // null type does not throw.
        if ("song_list_head".equals(shotType)) {
            animStrategy = new DefaultAnimStrategy();
        } else if ("radio_banner".equals(shotType)) {
            animStrategy = new CropExpandAnimation();
        } else if ("live_tab_reco".equals(shotType)) {
            animStrategy = new OneShotCropAnim();
        } else if ("home_widgets".equals(shotType)) {
            animStrategy = new ZoomAnimation();
        } else {
            animStrategy = new DefaultAnimStrategy();
        }

        coverImage.setShotType(shotType);
        // Binding here gives every strategy its views before any caller can start an animation.
        animStrategy.bindViews(this, coverWrapper, coverImage, targetImage);
    }

    //设置启动广告的背景图
    public void setCoverRes(Bitmap bitmap) {
        coverImage.setImageBitmap(bitmap);
    }

    //设置启动广告的前景图
    public void setTargetRes(Bitmap bitmap) {
        targetImage.setImageBitmap(bitmap);
    }

    //设置目标区域，并交给动画策略开始动画
    public void startAnimation(Rect rect, ImageView backGroundView, OneShotCallback listener) {
        // The crop view gets the same rect that the strategy animates towards.
        coverImage.setTargetRect(rect);
        animStrategy.startAnimation(rect, backGroundView, listener);
    }

    public void setWindowManager(WindowManager manager) {
        animStrategy.setWindowManager(manager);
    }

    //判断封面是否在默认位置
    public boolean isCoverAtDefault() {
        return coverAtDefault;
    }


    //让封面最终停留在顶部，记住封面的位置，保留状态
    public void moveCoverToTop() {
        LayoutParams lp = (LayoutParams) coverImage.getLayoutParams();
        // The margin is the negative of getTopOffset, e.g. an offset of 90 gives -90;
        // DefaultAnimStrategy works with its absolute value.
        topMargin = -DisplayUtils.getTopOffset();
        lp.topMargin = topMargin;
        lp.height = screenHeight;
        coverImage.setLayoutParams(lp);
        //重设位置
        coverWrapper.setGravity(Gravity.TOP);
        // Strategies read this flag to choose the collapse-then-shrink path.
        coverAtDefault = false;
    }

    public int getMakeTopMargin() {
        return topMargin;
    }
}
