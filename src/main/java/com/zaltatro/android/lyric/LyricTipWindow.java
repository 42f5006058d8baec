/*
 * Shows a short text tip with an arrow image in a popup sized to the text. The constructor
 * inflates the layout and measures the text to fix the popup's width. Each show method places the
 * arrow inside the layout and the popup relative to an anchor view. The show methods log placement
 * errors rather than throwing them.
 */
package com.zaltatro.android.lyric;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 歌词界面上带箭头的提示弹窗。
 * 
 */
public class LyricTipWindow extends PopupWindow {
    private int screenWidth;
    private int screenHeight;
    private ImageView arrowView;

    private int contentWidth;

    public LyricTipWindow(Context context, String text) {
        super();
        screenWidth = DisplayUtil.getScreenWidth(context);
        screenHeight = DisplayUtil.getScreenHeight(context);
        View tipView = LayoutInflater.from(context).inflate(R.layout.but, null);
        TextView tv = (TextView) tipView.findViewById(R.id.igj);
        tv.setText(text);
        arrowView = (ImageView) tipView.findViewById(R.id.igk);
        // The width is the measured single-line text width plus the text view's left and right
        // padding; the show methods use this value to centre or align the popup.
        contentWidth = (int) tv.getPaint().measureText(text) + tv.getPaddingLeft() + tv.getPaddingRight();
        setContentView(tipView);
        setWidth(contentWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with focusable and outside-touchable lets a touch outside the
        // popup dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }

    public void showAlignedRight(View anchor) {
        int[] location = new int [2];
        anchor.getLocationOnScreen(location);
        try {
            int arrowX = (DisplayUtils.getScreenWidth(KGApplication.getContext()) + anchor.getWidth() + 
                    DisplayUtils.dip2px(8.0F))/2;
            ((RelativeLayout.LayoutParams) arrowView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams) arrowView.getLayoutParams()).rightMargin = DisplayUtils.dip2px(20.0F);
            
            // Puts the popup's right edge 20dp right of the anchor's right edge, so the arrow,
            // 20dp in from that edge, lines up with the anchor's right side. The top sits above
            // the anchor by its height plus 25dp. For contentWidth 300, an anchor at x 600 of
            // width 100 and 20dp as 60px, x is 600 - (300 - 100 - 60) = 460 and the right edge is
            // 760.
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - (contentWidth - anchor.getWidth() - DisplayUtils.dip2px(20.0F)), location[1] - anchor.getHeight() - DisplayUtils.dip2px(25.0F));
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }
    
    public void showCentered(View anchor) {
        try {
            int[] location = new int [2];
            anchor.getLocationOnScreen(location);
            ((RelativeLayout.LayoutParams) arrowView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The popup is centred across the whole screen, not on the anchor, and its top is
            // placed 20dp above the anchor's top.
            showAtLocation(anchor, Gravity.NO_GRAVITY, (screenWidth - contentWidth)/2, location[1] - DisplayUtils.dip2px(20.0F));
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /** Shows the tip just under anchor, centred on it. */
    public void showBelow(View anchor) {
        try {
            ((RelativeLayout.LayoutParams) arrowView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The x offset centres the popup under the anchor: an anchor 100 wide and content 300
            // wide give an offset of -100.
            showAsDropDown(anchor, (anchor.getWidth() - contentWidth) / 2, 0);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }
}
