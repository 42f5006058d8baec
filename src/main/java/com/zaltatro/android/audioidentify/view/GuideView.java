/*
 * Full-screen overlay added to a container. It darkens everything except a rectangular hole over a
 * target view and places a tip label with an arrow at the right edge, just below the target. show
 * needs both the container and the target set; it builds the tip views and adds itself at
 * match-parent size, while dismiss removes its children and then itself. The hole is recomputed on
 * every draw from the target's global visible rect, shifted by the status bar height on old
 * platforms.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 通过覆盖全屏、打洞方式，显示增强模式信息
 */
public class GuideView extends RelativeLayout {


    private ViewGroup containerView;
    private View targetView;
    private int bgColor = Color.parseColor("#B2000000");
    private Paint maskPaint;
    private Rect targetRect = new Rect();
    private PorterDuffXfermode clearXfermode;
    private boolean showing;
    private int statusBarHeight;

    public GuideView(Context context) {
        super(context);
        // Below API 19 the status bar height is subtracted from global coordinates. From 19 on it
        // stays 0, so global rects are used as they are.
        if (DisplayUtils.getSdkVersion() < 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight();
        }
    }

    public void setContainerView(ViewGroup containerView) {
        this.containerView = containerView;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Requires containerView to be set, as show does.
     */
    public void dismiss(){
        showing = false;
        removeAllViews();
        containerView.removeView(this);
    }

    public void show() {
        if (containerView != null && targetView != null) {
            showing = true;
            setBackgroundResource(R.color.a44);
            //tip和箭头
            buildTipViews();
            containerView.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void buildTipViews() {
        Rect rect = new Rect();
        // Global coordinates are turned into overlay coordinates only by the status bar offset, so
        // the overlay must start at the top of the screen for the tip to line up.
        targetView.getGlobalVisibleRect(rect);

        //rect.bottom需要减去状态栏的高度
        int topMargin = rect.bottom - statusBarHeight;


        LinearLayout tipLayout = new LinearLayout (getContext());
        tipLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams tipLayoutLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tipLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The tip row's top lines up with the target's bottom edge. A target ending at 400 px with
        // a 50 px status bar gives a 350 px margin.
        tipLayoutLp.topMargin = topMargin;
        tipLayoutLp.rightMargin =DisplayUtils.dipToPx(getContext(),30);
        addView(tipLayout, tipLayoutLp);

        TextView tipTv = new TextView(getContext());
        tipTv.setTextColor(Color.WHITE);
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtils.dipToPx(getContext(),15));
        tipTv.setText("点这里开启\n识曲增强模式");
        tipTv.setGravity(Gravity.CENTER_HORIZONTAL);
        tipTv.setPadding(0,DisplayUtils.dipToPx(getContext(),22),0,0);
        tipLayout.addView(tipTv);

        ImageView arrowIv = new ImageView(getContext());
        arrowIv.setImageResource(R.drawable.ei3);
        tipLayout.addView(arrowIv);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * This runs because show sets a background; a ViewGroup without one skips its own drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMask(canvas);
    }

    private void drawMask(Canvas canvas) {
        // An offscreen layer is needed so that the CLEAR mode erases only this overlay's dark fill
        // inside the layer before it is composited.
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // A bgColor of 0 falls back to a resource color, so setBgColor cannot select fully
        // transparent.
        if (bgColor != 0) {
            canvas.drawColor(bgColor);
        }else{
            canvas.drawColor(getResources().getColor(com.zaltatro.common.R.color.p8_black));
        }
        // The paint is created on the first draw and reused afterwards.
        if (maskPaint == null) {
            maskPaint = new Paint();
            clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            maskPaint.setXfermode(clearXfermode);
            maskPaint.setColor(Color.WHITE);
            maskPaint.setAntiAlias(true);
        }
        // The rect is read again on every frame, so the hole follows a moving target, but only
        // when this view is redrawn.
        targetView.getGlobalVisibleRect(targetRect);
        targetRect.top -= statusBarHeight;
        targetRect.bottom -= statusBarHeight;

        canvas.drawRect(targetRect, maskPaint);
        canvas.restoreToCount(layerId);

    }
}
