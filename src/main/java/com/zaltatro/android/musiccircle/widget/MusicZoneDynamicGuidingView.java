/*
 * Transparent overlay that points at an anchor rectangle with a small arrow and a dark rounded tip
 * bubble holding the message "音乐圈支持发动态啦，点击试试!" (Music Circle now supports posting updates, tap to
 * try it!) and a close icon. setRectRoundTransparent stores the rectangle, creates the arrow and
 * bubble on the first call, and repositions both on every call. Tapping the close icon is recorded
 * with DataCollector and then forwarded to the dismiss listener.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.PopupArrowView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 音乐圈发动态的气泡引导界面
 */
public class MusicZoneDynamicGuidingView extends RelativeLayout {

    /**
     * Replaced by reference in setRectRoundTransparent; its edges drive every translation and
     * margin below.
     */
    private Rect anchorRect = new Rect();
    private PopupArrowView arrowView = null;
    private LinearLayout tipLayout = null;
    private ImageView closeButton = null;
    private OnClickListener dismissListener = null;

    public MusicZoneDynamicGuidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MusicZoneDynamicGuidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        setBackgroundColor(0);
    }

    public void setRectRoundTransparent(Rect rect) {
        // A null rectangle is ignored and the previous position stays.
        if (rect == null) return;

        anchorRect = rect;
        updateArrow();
        updateTipLayout();
    }

    private void updateArrow() {


        if (arrowView == null) {
            arrowView = new PopupArrowView(getContext());
            addView(arrowView);
            arrowView.setUpsideDown(true);
            // The same colour as the bubble background, so the arrow and bubble read as one shape.
            arrowView.setColor(0xe5000000);

            LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(9), DisplayUtils.dpToPx(5));
            arrowView.setLayoutParams(params);
        }

        // The 9dp-wide arrow is shifted 5dp left to sit over the anchor's centre. It spans from
        // bottom+5dp to bottom+10dp, which is where the bubble starts.
        arrowView.setTranslationX(anchorRect.left + (anchorRect.width() / 2) - DisplayUtils.dpToPx(5));
        arrowView.setTranslationY(anchorRect.bottom + DisplayUtils.dpToPx(5));
    }

    private void updateTipLayout() {
        if (tipLayout == null) {
            tipLayout = new LinearLayout(getContext());
            tipLayout.setOrientation(LinearLayout.HORIZONTAL);

            tipLayout.setGravity(Gravity.CENTER_VERTICAL);
            tipLayout.setPadding(DisplayUtils.dpToPx(16.5f), 0, DisplayUtils.dpToPx(6.5f), 0);
            GradientDrawable normalBg = new GradientDrawable();
            normalBg.setColor(0xe5000000);
            normalBg.setCornerRadius(DisplayUtils.dpToPx(3));
            tipLayout.setBackgroundDrawable(normalBg);
            // An empty listener still makes the bubble clickable, so taps on it are consumed
            // instead of reaching views beneath.
            tipLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            TextView tipView = new TextView(getContext());
            tipView.setText("音乐圈支持发动态啦，点击试试!");
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tipView.setGravity(Gravity.CENTER);
            tipView.setTextColor(Color.WHITE);
            tipView.setIncludeFontPadding(false);

            closeButton = new ImageView(getContext());
            closeButton.setScaleType(ImageView.ScaleType.MATRIX);
            closeButton.setImageResource(R.drawable.e28);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failure in tracking is swallowed so that the dismiss callback still runs.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onCloseClick(v);
                }

                public void onCloseClick(View v) {
                    // The listener is read at click time, so it may be set before or after the
                    // rectangle.
                    if (dismissListener != null) {
                        dismissListener.onClick(v);
                    }
                }

            });

            LinearLayout.LayoutParams flp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            flp2.leftMargin = DisplayUtils.dpToPx(1);

            tipLayout.addView(tipView);
            tipLayout.addView(closeButton, flp2);

            // The bubble is 34dp tall and right-aligned; its horizontal position comes only from
            // rightMargin.
            LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(34));
            flp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tipLayout.setLayoutParams(flp);
            addView(tipLayout);
        }

        LayoutParams flp = (LayoutParams) tipLayout.getLayoutParams();
        // Measured against the full screen width: with a 1080 screen, anchor right 1000 and 2x
        // density, the margin is 1080 - 1000 - 8 = 72. That puts the bubble's right edge 4dp past
        // the anchor's right edge when the overlay spans the screen.
        flp.rightMargin = DisplayUtils.getScreenWidth(KGApplication.getContext()) - anchorRect.right - DisplayUtils.dpToPx(4);
        tipLayout.setLayoutParams(flp);
        // Placed 10dp below the anchor, directly under the arrow's lower edge.
        tipLayout.setTranslationY(anchorRect.bottom + DisplayUtils.dpToPx(10));
    }

    public void setOnDismissClickListener(OnClickListener listener) {
        this.dismissListener = listener;
    }
}
