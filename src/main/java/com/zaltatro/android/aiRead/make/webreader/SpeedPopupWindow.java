/*
 * Popup holding a single speed control built from the given speed config. Each selection is stored
 * and forwarded to the listener. Like the voice picker, the constructor measures the content at
 * screen width so showAbove can place the window above an anchor.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class SpeedPopupWindow extends PopupWindow {
    private Context context;
    /**
     * Replaced on every selection, so it always holds the latest speed chosen in this popup.
     */
    private VoiceConfig.SpeedConfig config;
    private OnSpeedChangeListener listener;
    // 保存真实宽高
    private int contentWidth;
    private int contentHeight;

    public interface OnSpeedChangeListener {
        void onSpeedChanged(VoiceConfig.SpeedConfig config);
    }


    public SpeedPopupWindow(Context context, VoiceConfig.SpeedConfig config) {
        super(context);
        this.context = context;
        this.config = config;
        View contentView = LayoutInflater.from(context).inflate(R.layout.brm, null);
        LinearLayout llContainer = contentView.findViewById(R.id.khn);

        final AISpeedItemView itemView = new AISpeedItemView(context, this.config);
        itemView.setOnSeekBarChangeListener(new AISpeedItemView.SpeedChangeListener() {
            @Override
            public void onSpeedSelected(VoiceConfig.SpeedConfig selectedConfig) {
                SpeedPopupWindow.this.config = selectedConfig;
                // There is no null check here, so the listener must be set before the user moves
                // the control, or this throws.
                listener.onSpeedChanged(SpeedPopupWindow.this.config);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        llContainer.addView(itemView, layoutParams);
        setContentView(contentView);

        // 计算真实宽高
        View container = contentView.findViewById(R.id.gmb);
        // Full screen width and unbounded height give contentHeight before the window is shown.
        container.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.contentWidth = container.getMeasuredWidth();
        this.contentHeight = container.getMeasuredHeight();

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnSpeedChangeListener(OnSpeedChangeListener listener) {
        this.listener = listener;
    }

    public void showAbove(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        try {
            // Places the content's bottom 10dp below the anchor's top. For example, an anchor top
            // at 1200px, a content height of 300px and 10dp equal to 30px give y = 930. A failure
            // to show is logged, not thrown.
            showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, location[1] - contentHeight + DisplayUtils.dip2px(context, 10.0F));
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
