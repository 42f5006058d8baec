/*
 * Builds a speed picker the same way PersonPopupWindow builds its person picker: one equal-weight
 * SpeedItemView per option, the matching option checked, and the content measured up front so
 * showAbove can position it. A tap dismisses the popup, then passes the option's index and object
 * to the listener if one is set.
 */
package com.zaltatro.android.netmusic.webreader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.netmusic.webreader.VoiceConfig;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Popup listing every VoiceConfig.SPEED_OPTIONS entry in one row. A header shows the current speed's
 * short label.
 */
public class SpeedPopupWindow extends PopupWindow {
    private Context context;
    private int width;
    private int height;
    private VoiceConfig.SpeedOption selectedOption;
    private SpeedSelectListener listener;

    public SpeedPopupWindow(Context context, VoiceConfig.SpeedOption selectedOption) {
        super(context);

        this.context = context;
        this.selectedOption = selectedOption;

        View rootView = LayoutInflater.from(context).inflate(R.layout.bro, null);
        TextView speedLabel = (TextView) rootView.findViewById(R.id.kho);
        // selectedOption must be non-null; its short label is read here before any item is built.
        speedLabel.setText(selectedOption.getShortLabel());
        LinearLayout itemLayout = (LinearLayout) rootView.findViewById(R.id.khn);
        for (int i = 0; i < VoiceConfig.SPEED_OPTIONS.length; i++) {
            // index is a per-pass copy of i, captured by this item's click listener.
            int index = i;
            final VoiceConfig.SpeedOption speed = VoiceConfig.SPEED_OPTIONS[i];
            SpeedItemView sv = new SpeedItemView(this.context, speed);
            // Options are matched by speed value with ==, so an item is checked only when the
            // values are exactly equal. No item is checked if nothing matches, and several are if
            // values repeat.
            if (this.selectedOption.getSpeedValue() == speed.getSpeedValue()){
                sv.setChoose(true);
            }else {
                sv.setChoose(false);
            }
            sv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A tracking failure is ignored so the selection still goes through.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable th) {
                    }
                    selectItem(v);
                }

                public void selectItem(View v) {
                    // The popup closes first, then the callback runs. The listener field is read
                    // at tap time.
                    dismiss();
                    if (listener != null){
                        listener.onItemSelected(index, speed);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            itemLayout.addView(sv, lp);
        }
        setContentView(rootView);

        View anchorView = rootView.findViewById(R.id.gmb);
        // Exact screen width and unspecified height give the content's natural height before the
        // popup is shown, which showAbove needs.
        anchorView.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.width = anchorView.getMeasuredWidth();
        this.height = anchorView.getMeasuredHeight();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background, together with focusable and outside-touchable, lets a touch
        // outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public interface SpeedSelectListener{
        void onItemSelected(int index, VoiceConfig.SpeedOption option);
    }

    public void setListener(SpeedSelectListener listener){
        this.listener = listener;
    }

    public void showAbove(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = 0;
        // Example: an anchor top at 1200 px, a height of 250 px and 10dp as 30 px give y = 980.
        // The popup then ends at 1230, overlapping the anchor by 30 px.
        int y = location[1] - height + DisplayUtils.dpToPx(context, 10.0F);
        try {
            // Any exception from showing is logged and not rethrown, so the popup simply stays
            // hidden.
            this.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x, y);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

}
