/*
 * Draws a full-screen guide overlay. It dims the screen, cuts a rounded hole over a highlighted
 * area, and places a text bubble with an arrow below the hole. Callers set the highlight rect and
 * anchor point, then call showWithAnimation, which lays out the bubble and fades the mask and
 * bubble in. A tap anywhere fades them out and then removes the view from its parent. Each finger
 * lift is also posted on the EventBus as a GuideTouchEvent.
 */
package com.zaltatro.android.musiccircle.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.event.GuideTouchEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.PopupArrowView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

public class DynamicGuidingView extends FrameLayout {

    /**
     * The hole area in this view's coordinates. It must be set before a non-null anchor point is
     * drawn or shown.
     */
    private RectF highlightRect = null;
    private Point anchorPoint = null;
    /**
     * Animated multiplier for the mask and bubble alpha. It starts at 1, so a view drawn without
     * showWithAnimation gets the full mask.
     */
    private float maskAlpha = 1f;
    private Paint maskPaint = null;
    private ValueAnimator alphaAnimator = null;
    private float cornerRadius;
    private View bubbleView = null;
    private PopupArrowView arrowView = null;
    private TextView bubbleText = null;
    private View.OnClickListener dismissListener;
    /**
     * True from construction, not from show. removeSelf flips it once, so later calls do nothing.
     */
    private boolean showing = true;

    public DynamicGuidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicGuidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // A FrameLayout skips onDraw by default; this turns the mask drawing on.
        setWillNotDraw(false);
        initPaint();
        initBubbleView();
        cornerRadius = DisplayUtils.dip2px(30f);
    }

    private void initBubbleView() {
        bubbleView = LayoutInflater.from(getContext()).inflate(R.layout.cnm, this, false);
        arrowView = (PopupArrowView) bubbleView.findViewById(R.id.laf);
        bubbleText = (TextView) bubbleView.findViewById(R.id.e1k);
        bubbleView.setVisibility(GONE);
        addView(bubbleView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The hardware layer gives the view its own buffer, so the CLEAR pass in drawHole erases
        // only the mask there. The mask is drawn first so the hole can cut through it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        drawMask(canvas);
        drawHighlight(canvas);
    }

    public boolean isShowing() {
        return showing;
    }

    private void initPaint() {
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
        }
    }

    public DynamicGuidingView setHighlightRect(Rect rect) {
        int offset = 0;
        // Below API 19 the status bar height is subtracted from top and bottom. A rect with top
        // 300 and a 50px status bar gives 250; newer versions take the rect as it is.
        if (DisplayUtils.getSdkInt() < 19) {
            offset = DisplayUtils.getStatusBarHeight(getContext());
        }
        highlightRect = new RectF(rect.left,
                rect.top - offset,
                rect.right,
                rect.bottom - offset);
        return this;
    }

    private void drawMask(Canvas canvas) {
        // Black at 70% alpha, scaled by the animation; for example, a maskAlpha of 0.5 gives 35%.
        maskPaint.setColor(SkinColorUtils.withAlpha(0xFF000000, 0.7f * maskAlpha));
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), maskPaint);
    }

    private void drawHighlight(Canvas canvas) {
        // No anchor means no hole, only the plain dimming mask.
        if (anchorPoint == null) {
            return;
        }
        drawHole(canvas);
    }

    // 用 CLEAR 模式在遮罩上挖出高亮区域
    private void drawHole(Canvas canvas) {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, maskPaint);
        // The mode is reset so the next mask pass paints normally instead of clearing.
        maskPaint.setXfermode(null);
    }

    private void animateAlpha(final boolean fadeIn) {
        // Animator.cancel also fires onAnimationEnd on the old listener, so the listeners are
        // removed first and a cancelled fade-out does not call removeSelf.
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.removeAllListeners();
            alphaAnimator.cancel();
        }
        // show lays out the bubble before the fade starts. A fade-in runs from 0 to 1 and a
        // fade-out from 1 to 0, each over 800 ms.
        if (fadeIn) {
            show();
            alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            alphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        }
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                maskAlpha = (float) animation.getAnimatedValue();
                bubbleView.setAlpha(maskAlpha);
                invalidate();
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a fade-out that reaches its end removes the overlay from its parent.
                if (!fadeIn) {
                    removeSelf();
                }
            }
        });
        alphaAnimator.setDuration(800);
        alphaAnimator.start();
    }

    public void show() {
        // Without an anchor the bubble stays hidden and no dismiss click is installed, though the
        // fade still runs.
        if (anchorPoint == null) {
            return;
        }

        // The bubble hangs just below the hole, and the arrow is shifted 3.75dp left of
        // anchorPoint.x.
        bubbleView.setTranslationY(highlightRect.bottom);
        bubbleView.setVisibility(VISIBLE);

        arrowView.setTranslationX(anchorPoint.x - DisplayUtils.dip2px(3.75f));

        bubbleText.setPadding(DisplayUtils.dip2px(15.0f), 0, DisplayUtils.dip2px(15.0f), 0);
        final int textHeight = DisplayUtils.dip2px(30.0f);

        // Measures with unconstrained width and exactly 30dp height to find the text's natural
        // width, which is then fixed in its layout params.
        bubbleText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(textHeight, View.MeasureSpec.EXACTLY));
        int width = bubbleText.getMeasuredWidth();
        LinearLayout.LayoutParams textViewLayout = (LinearLayout.LayoutParams) bubbleText.getLayoutParams();
        if (textViewLayout != null) {
            textViewLayout.width = width;
        }
        bubbleText.setLayoutParams(textViewLayout);

        // Offsets the text from the anchor and clamps it at 0. With anchor x 400, 25dp at 75px and
        // a width of 200, left is 225; with anchor x 100 it would be -75 and becomes 0.
        int left = anchorPoint.x - DisplayUtils.dip2px(25.0f) - width / 2;
        if (left < 0) {
            left = 0;
        }

        bubbleText.setTranslationX(left);

        // A tap anywhere on the overlay fades it out. The tap is recorded first, and any failure
        // there is swallowed.
        setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                dismissWithAnimation();
            }

            @Override
            public void onClick(View v) {
                // 点击埋点，失败不影响点击处理
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
    }

    public void removeSelf() {
        if (!showing) {
            return;
        }
        // A parent that is not a ViewGroup is ignored, yet showing still becomes false.
        ViewParent parent = getParent();
        if (parent != null) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
        }
        showing = false;
    }

    public DynamicGuidingView setAnchorPoint(Point anchorPoint) {
        this.anchorPoint = anchorPoint;
        return this;
    }

    public void showWithAnimation() {
        animateAlpha(true);
    }

    /**
     * The dismiss listener is called at once with a null view, before the fade ends. A second call
     * restarts the fade from full opacity and calls the listener again.
     */
    public void dismissWithAnimation() {
        animateAlpha(false);
        if (dismissListener != null) {
            dismissListener.onClick(null);
        }
    }

    public void setDismissClickListener(OnClickListener listener) {
        dismissListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On each finger lift, the touch point in this view's coordinates is posted on the default
        // EventBus with handled false. This happens before super.onTouchEvent runs the click
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            EventBus.getDefault().post(new GuideTouchEvent().setHandled(false).setTouchPoint(new Point((int) event.getX(), (int) event.getY())));
        }
        return super.onTouchEvent(event);
    }
}
