/*
 * Shows a single-line rounded tip bubble with an arrow as a PopupWindow above an anchor view, and
 * closes it on its own. With alignRight, the bubble is pinned near the screen's right edge with an
 * animated image above it, and a grow, hold and shrink animation dismisses the window when it
 * ends. Otherwise the bubble is centred over the anchor, moved left if it would pass the screen
 * edge, and dismissed after 2 seconds. A touch or the back key closes it early, and dismissing
 * cancels a running animation.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.PopupArrowView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class TipPopupWindow extends PopupWindow {
    /**
     * Pixel sizes are computed once at class load from dp values. topOffset is an extra lift used
     * only with alignRight.
     */
    private final static int topOffset = DisplayUtils.dip2px(45f);
    private final static int bubbleHeight = DisplayUtils.dip2px(31f);
    private final static int arrowHeight = DisplayUtils.dip2px(7f);
    private final static int maxWidth = DisplayUtils.dip2px(216f);
    private final static int arrowWidth = DisplayUtils.dip2px(10f);
    PopupArrowView arrowView;
    /**
     * Created only by startAutoDismiss and cleared on dismiss.
     */
    AnimatorSet animatorSet;
    private boolean alignRight = false;
    private int bubbleWidth;//气泡内容宽度确定后，弹窗宽度也就不可变更

    public TipPopupWindow(Context context, String showText, boolean alignRight) {
        this.alignRight = alignRight;
        //布局设计
        TextView bubbleTextView = new TextView(context);
        bubbleTextView.setText(showText);
        bubbleTextView.setPadding(DisplayUtils.dip2px(15f), 0, DisplayUtils.dip2px(15f), 0);
        bubbleTextView.setTextColor(Color.WHITE);
        bubbleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(13f));
        bubbleTextView.setSingleLine();//限制单行
        bubbleTextView.setGravity(Gravity.CENTER);
        bubbleTextView.setIncludeFontPadding(false);

        // Text width plus 15dp of padding on each side. It becomes the window width, so it must be
        // measured after the padding and text size are set.
        bubbleWidth = (int) (bubbleTextView.getPaint().measureText(showText)
                + bubbleTextView.getPaddingLeft() + bubbleTextView.getPaddingRight());

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(bubbleHeight / 2);
        gd.setColor(context.getResources().getColor(R.color.be));
        bubbleTextView.setBackground(gd);
        bubbleTextView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, bubbleHeight));

        arrowView = new PopupArrowView(context);
        LinearLayout.LayoutParams lpArrow = new LinearLayout.LayoutParams(arrowWidth, arrowHeight);
        // The right-aligned bubble points its arrow 20dp in from the right. Otherwise the layout's
        // horizontal gravity keeps the arrow centred.
        if (alignRight) {
            lpArrow.gravity = Gravity.RIGHT;
            lpArrow.rightMargin = DisplayUtils.dip2px(20);
        }
        arrowView.setLayoutParams(lpArrow);
        arrowView.setColor(context.getResources().getColor(R.color.be));

        LinearLayout wrapLayout = new LinearLayout(context);
        wrapLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wrapLayout.setOrientation(LinearLayout.VERTICAL);
        wrapLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        wrapLayout.setClipChildren(false);

        if (alignRight) {
            ImageView pandaImage = new ImageView(context);
            LinearLayout.LayoutParams lpPanla = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpPanla.leftMargin = DisplayUtils.dip2px(7);
            lpPanla.gravity = Gravity.LEFT;
            pandaImage.setLayoutParams(lpPanla);

            // The cast needs R.anim.cq to be an AnimationDrawable. The animation is started at
            // once so its frames play while the tip is shown.
            AnimationDrawable animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.anim.cq);
            pandaImage.setImageDrawable(animationDrawable);
            animationDrawable.start();
            wrapLayout.addView(pandaImage);
        }
        wrapLayout.addView(bubbleTextView);
        wrapLayout.addView(arrowView);

        wrapLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Back key-down dismisses the window. Returning false leaves the event for other
                // handlers.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
        });

        //机构设计
        wrapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                dismissTip(v);
            }

            public void dismissTip(View v) {
                dismiss();
            }
        });

        setContentView(wrapLayout);
        // Focus, outside touch and the non-null background set below let back presses and outside
        // touches close the popup.
        setFocusable(true);
        setWidth(bubbleWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Stops a running grow or shrink animation and drops its listeners so they do not
                // act on the closed window.
                if (animatorSet != null && animatorSet.isRunning()) {
                    animatorSet.cancel();
                    animatorSet.removeAllListeners();
                    animatorSet = null;
                }
            }
        });

        // Sees every touch before the content. While the window is showing, any touch dismisses it
        // and is consumed. An IllegalStateException from dismiss is logged.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }
                return handleTouch(v, event);
            }

            public boolean handleTouch(View v, MotionEvent event) {
                if (isShowing()) {
                    try {
                        dismiss();
                    } catch (IllegalStateException e) {
                        DebugLog.e(e);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * @param parent 弹出窗口锚定的参照点
     */
    public void show(View parent) {
        if (parent == null) {
            return;
        }
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int xoff;
        try {
            if (alignRight) {
                // x leaves 6dp to the screen edge, and y puts the bubble 45dp plus its own height
                // above the anchor's top.
                showAtLocation(parent, Gravity.NO_GRAVITY, DisplayUtils.getScreenWidth(parent.getContext()) - bubbleWidth - DisplayUtils.dip2px(6f), location[1] - topOffset - bubbleHeight);
                startAutoDismiss();
            } else {
                // Centres the bubble on the anchor using integer halves. Example: anchor x 900,
                // width 100 and bubbleWidth 300 give 900+50-150 = 800. Since 800+300 reaches a
                // 1080px screen, x is clamped to 1080-300-dip2px(8f).
                xoff = (location[0] - bubbleWidth / 2 + parent.getWidth() / 2);

                if (bubbleWidth + xoff >= DisplayUtils.getScreenWidth(parent.getContext())) {
                    xoff = DisplayUtils.getScreenWidth(parent.getContext()) - bubbleWidth - DisplayUtils.dip2px(8f);
                    // The arrow moves to the right end so it still points near the anchor. This
                    // change stays on the instance for later show calls.
                    LinearLayout.LayoutParams lpArrow = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
                    lpArrow.gravity = Gravity.RIGHT;
                    lpArrow.rightMargin = DisplayUtils.dip2px(15f);
                    arrowView.setLayoutParams(lpArrow);
                }
                showAtLocation(parent, Gravity.NO_GRAVITY, xoff, location[1] - bubbleHeight - DisplayUtils.dip2px(10f));
                // Tips that are not right-aligned close after 2 seconds if still showing.
                parent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAutoDismiss() {
        // a1 grows and fades in from 0.6 to 1 over ValueAnimator's default 300 ms.
        ValueAnimator a1 = ValueAnimator.ofFloat(0.6f, 1.0f);
        // Scaling pivots on the right edge, at bubbleHeight + topOffset + arrowHeight down. Alpha
        // starts at 0 so nothing shows during the set's 300 ms start delay.
        getContentView().setPivotX(bubbleWidth);
        getContentView().setPivotY(bubbleHeight + topOffset + arrowHeight);
        getContentView().setAlpha(0f);
        a1.setRepeatCount(0);
        a1.setInterpolator(new LinearInterpolator());
        a1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                getContentView().setScaleX(value);
                getContentView().setScaleY(value);
                getContentView().setAlpha(value);
            }
        });

        // Starts after a1 ends, waits 3000 ms, then shrinks and fades to 0 over 300 ms. Updates
        // are skipped once the window is gone.
        ValueAnimator a2 = ValueAnimator.ofFloat(1.0f, 0.0f);
        a2.setStartDelay(3000);
        a2.setDuration(300);
        a2.setRepeatCount(0);
        a2.setInterpolator(new LinearInterpolator());
        a2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isShowing()) {
                    float value = (float) animation.getAnimatedValue();
                    getContentView().setScaleX(value);
                    getContentView().setScaleY(value);
                    getContentView().setAlpha(value);
                }
            }
        });

        animatorSet = new AnimatorSet();

        animatorSet.playSequentially(a1, a2);
        animatorSet.setStartDelay(300);
        // At the end the window is dismissed if still showing. The total from the start call is a
        // 300 ms delay, 300 ms grow, 3000 ms hold and 300 ms shrink, about 3.9 seconds.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        animatorSet.start();
    }

}
