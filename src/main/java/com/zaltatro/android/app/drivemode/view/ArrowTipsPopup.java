/*
 * Builds a popup that shows a text bubble with an arrow, sized to the measured width of its text,
 * and places it at absolute screen coordinates. The constructor sets up the ArrowTipsView content,
 * computes popupWidth, and picks a right-side margin based on whether the bubble sits above the
 * anchor. showAt later combines these with the display width, a vertical base and the status bar
 * height, so that the popup's right edge lies offset pixels from the screen's right edge. Clicking
 * the bubble or releasing Back dismisses it.
 */
package com.zaltatro.android.app.drivemode.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.player.domain.func.view.ArrowTipsView;

/**
 * 带箭头的popupwindow
 * 需要展示的文字内容和是否在视图页面的上方
 */

public class ArrowTipsPopup extends PopupWindow {
    private String tipsText;
    private Context context;
    private int offset;
    private int screenWidth;
    private int popupWidth;
    private boolean aboveAnchor;

    public ArrowTipsPopup(Context context, String tipsText, boolean isOnHead) {
        this.context = context;
        this.tipsText = tipsText;
        this.aboveAnchor = isOnHead;
        screenWidth = DisplayUtil.getScreenWidth(context);
        // offset is the gap between the popup's right edge and the screen's right edge: 70dp when
        // shown above, 10dp otherwise.
        if (aboveAnchor) {
            // 视图的上方大约是70dp
            offset = DisplayUtil.dip2px(context, 70);
        } else {
            offset = DisplayUtil.dip2px(context, 10);
        }
        // 初始化ArrowTipsView
        ArrowTipsView tipsView = new ArrowTipsView(context);
        tipsView.setArrowBitmap(R.drawable.dwd);
        tipsView.setRadius(DisplayUtils.dip2px(context, 17));
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setPadding(DisplayUtils.dip2px(context, 15), DisplayUtils
                .dip2px(context, 7), DisplayUtils.dip2px(context, 15), DisplayUtils
                .dip2px(context, 7));
        tipsView.setTipsText(tipsText);
        tipsView.setAbsoluteTextSize(DisplayUtils.dip2px(context, 14));
        tipsView.setTextColor(context.getResources().getColor(
                R.color.a63));
        tipsView.setFrameColor(Color.parseColor("#E5000000"));
        tipsView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the release of Back dismisses. Returning false leaves the key event
                // unconsumed for other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                }
                return false;
            }
        });
        tipsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A failure in click reporting is swallowed, so dismissal still happens.
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable ignored) {
                }
                dismissOnClick(view);
            }

            public void dismissOnClick(View view) {
                dismiss();
            }
        });
        // 计算气泡的宽度，进行适配
        popupWidth = (int) tipsView.getPaint().measureText(tipsText) + tipsView.getPaddingLeft() + tipsView.getPaddingRight();
        // popupWidth is the text width plus 15dp of padding on each side. For 200px of text at 3x
        // density that gives 200+45+45=290px, and the arrow offset is half of that minus 28dp:
        // 145-84=61px.
        tipsView.setArrowOffset(popupWidth / 2 - DisplayUtils.dip2px(context, 28));
        setContentView(tipsView);
        setFocusable(true);
        setWidth(popupWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set together with focusable and outside-touchable, so that touches
        // outside the popup close it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    /**
     * 展示气泡
     */
    public void showAt(View anchorView, int screenTop) {
        int statusBarHeight = 0;
        int startOff = DisplayUtils.getDisplayWidth(anchorView.getContext());
        // The vertical base is screenTop plus 105dp. On SDK levels above 19 the status bar height
        // is added as well.
        int startY = screenTop + DisplayUtils.dpToPx(105);
        if (DisplayUtils.getSdkInt() > 19) {
            statusBarHeight = DisplayUtils
                    .getStatusBarHeight(KGCommonApplication.getContext());
            startY += statusBarHeight;
        }
        // Example: a 1080px display, offset 30px and width 290px give x = 760. y is startY moved
        // up by 13dp. Any exception from showing is caught and printed instead of propagating.
        try {
            // 计算气泡的展示位置，靠屏幕右侧对齐
            showAtLocation(anchorView, Gravity.NO_GRAVITY, startOff - offset - popupWidth, startY - DisplayUtil.dip2px(context, 13));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
