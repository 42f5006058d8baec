/*
 * Shows a single tip text in a popup whose width is set to fit that text, placed centered above an
 * anchor view. The constructor inflates the layout, measures the text to fix the width, and sets
 * the popup to close on outside touches. showAbove then works out the screen position from the
 * anchor.
 */
package com.zaltatro.android.app.player.lyric.contributor;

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

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;

public class LyricTipPopup extends PopupWindow {
    private int screenWidth;
    private int popupWidth;
    private ImageView arrowView;

    public LyricTipPopup(Context context, String tip) {
        screenWidth = DisplayUtil.getScreenWidth(context);
        LayoutInflater layoutInflater  = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.lyric_contributor_tip_popup, null);
        TextView tipTv = (TextView) contentView.findViewById(R.id.lyric_tip_text);
        tipTv.setText(tip);
        arrowView = (ImageView) contentView.findViewById(R.id.lyric_tip_arrow);
        // The width is the measured text width plus horizontal padding, for example 200 + 16 + 16
        // = 232 px.
        popupWidth =  (int) tipTv.getPaint().measureText(tip)
                + tipTv.getPaddingLeft()
                + tipTv.getPaddingRight();
        this.setContentView(contentView);
        this.setWidth(popupWidth);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older Android versions a non-null background is needed for outside touches to dismiss
        // the popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }

    public void showAbove(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The cast throws if the arrow's parent is not a RelativeLayout. The catch only logs, and
        // the popup is then not shown.
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Centers the popup over the anchor: an anchor at x 300 with width 100 and a popup
            // width of 232 gives 300 - 66 = 234.
            int x = location[0] - (popupWidth - v.getWidth()) / 2;
            // The popup height is wrap-content and not known yet, so a fixed 20 dp gap is used in
            // place of a measured height.
            int y = location[1] - v.getHeight() - DisplayUtils.dip2px(20.0F);
            this.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
