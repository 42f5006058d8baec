/*
 * A horizontal bar with a leading image, a small shadowed caption, a flexible spacer and a framed
 * icon near the right end that acts as an on/off toggle. The toggled flag starts true. Each icon
 * click flips it, swaps the icon drawable and then notifies the optional VolumeListener of the new
 * state. Click tracking runs before the toggle, and its failures are swallowed. Both constructors
 * run the same setup, so the listener can only be attached afterwards and is never told about the
 * initial on state.
 */
package com.zaltatro.android.app.boot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

@Deprecated
public class CommissionTopArea extends LinearLayout {

    /**
     * Receives the state after each click: onTurnedOn when the icon has just switched on,
     * onTurnedOff when it has just switched off.
     */
    public static interface VolumeListener {

        public void onTurnedOn();

        public void onTurnedOff();
    }

    private LinearLayout iconContainer;
    private ImageView iconView;
    /**
     * True means on; it changes only through setToggledOn and setToggledOff, so it stays in step
     * with the icon drawable.
     */
    private boolean toggled;
    /**
     * Optional; while null, clicks still flip the icon but notify no one.
     */
    private VolumeListener volumeListener;

    public CommissionTopArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.toggled = true;
        this.volumeListener = null;
        this.initView(context);
    }

    public CommissionTopArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.toggled = true;
        this.volumeListener = null;
        this.initView(context);
    }

    public void setVolumeListener(VolumeListener listener) {
        this.volumeListener = listener;
    }

    private void initView(Context context) {
        // 16 is Gravity.CENTER_VERTICAL, so every child is centered vertically in the row.
        this.setGravity(16);
        ImageView img = new ImageView(context);
        img.setBackgroundResource(R.drawable.c3l);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.leftMargin = DisplayUtils.dpToPx(context, 11.0f);
        params.width = DisplayUtils.scaledDimension(29.0f);
        params.height = DisplayUtils.scaledDimension(16.0f);
        this.addView(img, params);
        TextView text = new TextView(context);
        text.setTextColor(0xB2FFFFFF);
        text.setTextSize(9f);
        text.setShadowLayer(1f, 0f, 1f, 0xff000000);
        text.setText("\u5c0a\u4eab\u542f\u52a8\u753b\u9762");
        params = new LinearLayout.LayoutParams(-2, -2);
        params.leftMargin = DisplayUtils.dpToPx(context, 3.0f);
        this.addView(text, params);
        // With weight 1 the Space takes all leftover width, pushing the icon container toward the
        // right edge.
        View v = new Space(context);
        params = new LinearLayout.LayoutParams(-2, -2);
        params.weight = 1f;
        this.addView(v, params);
        this.iconView = new ImageView(context);
        // The MATCH_PARENT height is replaced below by a 22-unit square, centered (17 is
        // Gravity.CENTER) inside the 35-unit container.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -1);
        iconParams.width = DisplayUtils.scaledDimension(22.0f);
        iconParams.height = DisplayUtils.scaledDimension(22.0f);
        iconParams.gravity = 17;
        this.iconContainer = new LinearLayout(context);
        params = new LinearLayout.LayoutParams(-2, -1);
        // Keeps the icon container 81 dp in from the bar's right edge.
        params.rightMargin = DisplayUtils.dpToPx(context, 81.0f);
        params.width = DisplayUtils.scaledDimension(35.0f);
        params.height = DisplayUtils.scaledDimension(35.0f);
        this.iconContainer.setGravity(17);
        this.iconContainer.setBackgroundResource(R.drawable.iv);
        this.iconContainer.addView(this.iconView, iconParams);
        this.addView(this.iconContainer, params);
        // The listener is on the inner icon only, so taps on the container area outside the
        // 22-unit icon do not toggle.
        this.iconView.setOnClickListener(new OnClickListener() {


            public void handleClick(View v) {
                // State is read before flipping, so a click while on sets off and then calls
                // onTurnedOff.
                if (toggled) {
                    setToggledOff();
                    if (volumeListener != null) {
                        volumeListener.onTurnedOff();
                    }
                } else {
                    setToggledOn();
                    if (volumeListener != null) {
                        volumeListener.onTurnedOn();
                    }
                }
            }


            @Override
            public void onClick(View v) {
                // Any Throwable from tracking is discarded, so the toggle still happens.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                handleClick(v);
            }

        });
        // Applies the on drawable to match toggled = true.
        this.setToggledOn();
    }

    private void setToggledOn() {
        this.iconView.setBackgroundResource(R.drawable.c9h);
        this.toggled = true;
    }

    private void setToggledOff() {
        this.iconView.setBackgroundResource(R.drawable.c9i);
        this.toggled = false;
    }
}
