/*
 * Popup that shows every preset in VoiceConfig.presets as an equal-width item in one row and marks
 * the item whose name matches the given config. A tap closes the popup and reports the preset and
 * its position to the listener. The constructor measures the content at full screen width so
 * showAbove can place the window above an anchor by the content's height. A tap with no listener
 * set only closes the popup.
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
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class PersonPopupWindow extends PopupWindow {

    private Context context;
    private VoiceConfig.PersonConfig selectedConfig;
    private OnPersonSelectListener listener;
    /**
     * Both are measured in the constructor, but only contentHeight is used, for placement in
     * showAbove.
     */
    private int contentWidth;
    private int contentHeight;

    public interface OnPersonSelectListener {
        void onPersonSelected(int position, VoiceConfig.PersonConfig personConfig);
    }

    public PersonPopupWindow(Context context, VoiceConfig.PersonConfig selectedConfig) {
        super(context);
        this.context = context;
        this.selectedConfig = selectedConfig;
        View contentView = LayoutInflater.from(context).inflate(R.layout.brl, null);
        LinearLayout llContainer = contentView.findViewById(R.id.khm);

        for (int i = 0; i < VoiceConfig.presets.length; i++) {
            final int index = i;
            final VoiceConfig.PersonConfig person = VoiceConfig.presets[i];
            final AIPersonItemView itemView = new AIPersonItemView(this.context, person);
            // Items are matched by name only, so selectedConfig and its name must be non-null, or
            // this throws.
            if (this.selectedConfig.getName().equals(person.getName())) {
                itemView.setChoose(true);
            } else {
                itemView.setChoose(false);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    // Dismisses before notifying, so the listener runs with the popup already
                    // closed.
                    dismiss();
                    if (listener != null) {
                        listener.onPersonSelected(index, person);
                    }
                }

                @Override
                public void onClick(View v) {
                    // Click-tracking errors are swallowed so they never block the selection.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
            // Zero width with weight 1 gives each preset an equal share of the row's width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            llContainer.addView(itemView, layoutParams);
        }

        setContentView(contentView);

        // 计算真实宽高
        View container = contentView.findViewById(R.id.gmb);
        // Measures at exactly the screen width with unbounded height, because the window is not
        // laid out yet. The resulting height is what showAbove needs before the window is shown.
        container.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.contentWidth = container.getMeasuredWidth();
        this.contentHeight = container.getMeasuredHeight();

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable plus outside-touchable lets a touch outside the window or the back key dismiss
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnPersonSelectListener(OnPersonSelectListener listener) {
        this.listener = listener;
    }

    public void showAbove(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        try {
            // The y offset puts the content's bottom 10dp below the anchor's top. For example,
            // with the anchor top at 1500px, content 400px tall and 10dp equal to 30px, y = 1500 -
            // 400 + 30 = 1130. A failure to show is logged, not thrown.
            showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, location[1] - contentHeight + DisplayUtils.dip2px(context, 10.0F));
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
