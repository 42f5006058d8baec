/*
 * Shows a small tip bubble, a single-line TextView with a downward arrow, below an anchor view
 * inside a parent ViewGroup, then fades it out three seconds later. show returns early on missing
 * input, on a key already shown today according to PreferenceManager2, or when the anchor is not
 * fully visible inside the parent. It then records the key as shown. showAt creates the arrow and
 * text views the first time and reuses them after that. startFadeOut reuses one alpha animator,
 * and hideViews restores full alpha, so the next show appears opaque.
 */
package com.zaltatro.android.app.player.comment.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.PopupArrowView;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtils;

public class CommentTipPopup {

    /**
     * Used both as the arrow's height and as the text's extra vertical offset, so the text starts
     * right where the arrow ends.
     */
    private static final int spacing = DisplayUtils.dp2px(4.0f);
    private static final int arrowSize = DisplayUtils.dp2px(8.0f);
    private static final int textPadding = DisplayUtils.dp2px(15.0f);

    private ViewGroup parent;
    private ValueAnimator fadeAnimator = null;

    private TextView textView;
    private PopupArrowView arrowView;
    private int textOffset = spacing;
    private int arrowWidth = arrowSize;

    public CommentTipPopup(ViewGroup parent) {
        this.parent = parent;
    }

    public void show(View anchor, String sharedKey, String message) {
        if (anchor == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (TextUtils.isEmpty(sharedKey)) {
            return;
        }
        // The tip is shown at most once per calendar day for each key.
        long lastScanTime = PreferenceManager2.getInstance().getPopupShownTime(sharedKey);
        if (DateUtils2.isSameDay(lastScanTime, System.currentTimeMillis())) {
            return;
        }
        if (parent == null) {
            return;
        }
        Rect anchorBounds = new Rect();
        anchor.getGlobalVisibleRect(anchorBounds);
        Rect containerBounds = new Rect();
        parent.getGlobalVisibleRect(containerBounds);
        // The anchor's visible rectangle must lie completely inside the parent's; a partly hidden
        // or scrolled-away anchor shows nothing.
        if (!containerBounds.contains(anchorBounds)) {
            return;
        }
        // x is the anchor's horizontal center and y is its bottom, both relative to the parent.
        // Example: anchor left 100, width 40, top 300, height 20, with the parent at (0, 200),
        // gives (120, 120). Only y positions the views; horizontal placement comes from right
        // alignment and margins.
        Point offset = new Point(anchorBounds.left - containerBounds.left + anchorBounds.width() / 2,
                anchorBounds.top - containerBounds.top + anchorBounds.height());
        showAt(offset, message);
        // The key is marked after the views are shown, so an early return above leaves the tip
        // eligible later the same day.
        PreferenceManager2.getInstance().markPopupShown(sharedKey);
        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startFadeOut();
            }
        }, 3000);
    }

    private void showAt(Point offset, String message) {
        ensureArrow(offset);
        ensureText(offset, message);
        if (arrowView != null) {
            arrowView.setVisibility(View.VISIBLE);
        }
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The translation and layout params are set only on creation, so later shows keep the first
     * vertical position. They are applied only when the parent is a RelativeLayout.
     */
    private void ensureArrow(Point offset) {
        if (arrowView == null) {
            arrowView = new PopupArrowView(parent.getContext());
            if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(arrowWidth, textOffset);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = DisplayUtils.dp2px(43.0f);
                arrowView.setLayoutParams(layoutParams);
                arrowView.setTranslationY(offset.y);
            }
            parent.addView(arrowView);
            // Flipped so the arrow points up from the bubble toward the anchor.
            arrowView.setUpsideDown(true);
        }
        arrowView.setColor(0xFF4C4C4C);
    }

    /**
     * The text is added to the parent before its layout params are set. Its height is a fixed
     * 27.5dp, with 15dp horizontal padding and a 15dp right margin.
     */
    private void ensureText(Point offset, String message) {
        if (textView == null) {
            textView = new TextView(parent.getContext());
            textView.setBackgroundResource(R.drawable.ni);
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(11.5f);
            textView.setPadding(DisplayUtils.dp2px(15.0f), 0, DisplayUtils.dp2px(15.0f), 0);
            parent.addView(textView);
            if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(27.5f));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = DisplayUtils.dp2px(15.0f);
                // The extra textOffset places the bubble directly below the arrow, which is
                // textOffset tall.
                textView.setTranslationY(offset.y + textOffset);
                textView.setLayoutParams(layoutParams);
            }
        }
        textView.setText(message);
    }

    /**
     * The animator is built once and reused. Cancelling a running fade first lets it restart from
     * full opacity.
     */
    private void startFadeOut() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    // This guards against an update that arrives before both views exist.
                    if (textView == null || arrowView == null) {
                        return;
                    }
                    textView.setAlpha(alpha);
                    arrowView.setAlpha(alpha);
                }
            });
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    hideViews();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideViews();
                }
            });
        }
        fadeAnimator.start();
    }

    /**
     * Alpha is restored to 1 while hidden, so the next showAt displays the views fully opaque.
     */
    private void hideViews() {
        if (textView != null) {
            textView.setVisibility(View.GONE);
            textView.setAlpha(1);
        }
        if (arrowView != null) {
            arrowView.setVisibility(View.GONE);
            arrowView.setAlpha(1);
        }
    }
}
