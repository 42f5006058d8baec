/*
 * Shows a short tip in an ArrowTipsView bubble that sits in a PopupWindow. The popup's width comes
 * from the measured text plus padding, and the arrow offset is derived from that width. A tap on
 * the bubble, the back key, or a touch outside dismisses it. showBelow puts the popup just under
 * an anchor view with their right edges lined up.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaltatro.android.app.player.domain.func.view.ArrowTipsView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

public class TipsPopupWindow extends PopupWindow {

    /**
     * Computed once in the constructor; it sets the arrow offset, the window width and the x
     * position in showBelow.
     */
    private int popupWidth;
    private Context context;

    /**
     * Padding and text size are set before the width is measured, because the measurement reads
     * both.
     */
    public TipsPopupWindow(Context context, String tipsText) {
        this.context = context;
        ArrowTipsView arrowTipsView = new ArrowTipsView(context);
        arrowTipsView.setRadius(DisplayUtils.dipToPx(context, 17f));
        arrowTipsView.setGravity(Gravity.CENTER);
        arrowTipsView.setPadding(DisplayUtils.dipToPx(context, 15f),
                DisplayUtils.dipToPx(context, 7f),
                DisplayUtils.dipToPx(context, 15f),
                DisplayUtils.dipToPx(context, 7f));

        arrowTipsView.setTipsText(tipsText);
        arrowTipsView.setAbsoluteTextSize(DisplayUtils.dipToPx(context, 14f));
        arrowTipsView.setTextColor(context.getResources().getColor(R.color.a63));
        // A partially transparent black fill for the bubble.
        arrowTipsView.setFrameColor(Color.parseColor("#CC000000"));

        arrowTipsView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Dismisses on release of the back key; returning false still lets the event go
                // on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                }
                return false;
            }
        });
        arrowTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed so that a tap always dismisses.
                try {
                    DataCollector.getInstance().track(v);
                } catch (Throwable e) {
                }
                dismiss();
            }
        });

        // Width of the tip as a single line: with 200 px of text and 15 dp padding at density 2,
        // it is 200+30+30 = 260.
        popupWidth = (int) arrowTipsView.getPaint().measureText(tipsText)
                + arrowTipsView.getPaddingLeft() + arrowTipsView.getPaddingRight();
        // Example: a width of 260 at density 2 gives an arrow offset of 130-50 = 80 px.
        arrowTipsView.setArrowOffset(popupWidth / 2 - DisplayUtils.dipToPx(this.context, 25f));
        setContentView(arrowTipsView);
        // Focus lets the popup receive the back key; together with a background drawable and
        // outside touchability, a touch outside dismisses it.
        setFocusable(true);
        setWidth(popupWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    /**
     * 弹出显示
     *
     * @param anchor 锚点View
     */
    public void showBelow(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        try {
            showAtLocation(anchor, 0,
                    location[0] - popupWidth + anchor.getWidth(),
                    location[1] + anchor.getHeight() + DisplayUtil.dpToPx(context, 8f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
