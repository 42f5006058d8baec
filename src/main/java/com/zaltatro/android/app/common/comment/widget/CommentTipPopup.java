/*
 * Builds a non-focusable popup: a rounded one-line tip with a trailing icon, and a small arrow
 * under its left side. showAboveView places it just above an anchor view. A tap goes to
 * TipClickListener, which dismisses the popup and records the click. The back key also dismisses
 * it.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.PopupArrowView;
import com.zaltatro.common.utils.DisplayUtils;

public class CommentTipPopup extends PopupWindow {

    /**
     * TIP_HEIGHT sets the tip's height, its corner radius and the upward offset used in
     * showAboveView.
     */
    private static final int TIP_HEIGHT = DisplayUtils.dpToPx(30.0f);
    private static final int ARROW_HEIGHT = DisplayUtils.dpToPx(4.0f);
    private static final int ARROW_WIDTH = DisplayUtils.dpToPx(8.0f);

    PopupArrowView arrowView;

    private int tipWidth;

    public CommentTipPopup(Context context, String text) {
        TextView tipView = new TextView(context);
        tipView.setText(text);
        tipView.setPadding(DisplayUtils.dpToPx(15.0f), 0, DisplayUtils.dpToPx(15.0f), 0);
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(12.0f));
        tipView.setSingleLine();
        tipView.setGravity(Gravity.CENTER);
        tipView.setIncludeFontPadding(false);
        Drawable clear = context.getResources().getDrawable(R.drawable.b0u);
        clear.mutate();
        int width = DisplayUtils.dpToPx(10.0f);
        int height = DisplayUtils.dpToPx(10.0f);
        clear.setBounds(0, 0, width, height);
        tipView.setCompoundDrawables(null, null, clear, null);
        tipView.setCompoundDrawablePadding(DisplayUtils.dpToPx(10.0f));

        // The width is fixed here: measured text, plus 15dp padding on each side, plus 20dp for
        // the 10dp icon and its 10dp gap. For example, 100px of text at density 2 gives 100 + 30 +
        // 30 + 40 = 200px.
        tipWidth = (int) (tipView.getPaint().measureText(text) + tipView.getPaddingLeft()
                                  + tipView.getPaddingRight() + DisplayUtils.dpToPx(20.0f));

        GradientDrawable bgD = new GradientDrawable();
        // Half the height as the radius gives fully rounded ends. The integer division drops an
        // odd pixel.
        bgD.setCornerRadius(TIP_HEIGHT / 2);
        bgD.setColor(context.getResources().getColor(R.color.be));
        tipView.setBackground(bgD);

        tipView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, TIP_HEIGHT));

        arrowView = new PopupArrowView(context);
        LinearLayout.LayoutParams arrowLayoutParams
                = new LinearLayout.LayoutParams(ARROW_WIDTH, ARROW_HEIGHT);
        // The arrow sits 13dp from the left, below the tip. showAboveView shifts the popup right
        // by 3dp.
        arrowLayoutParams.gravity = Gravity.LEFT;
        arrowLayoutParams.leftMargin = DisplayUtils.dpToPx(13.0f);
        arrowView.setLayoutParams(arrowLayoutParams);
        arrowView.setColor(context.getResources().getColor(R.color.be));

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setClipChildren(false);
        rootLayout.addView(tipView);
        rootLayout.addView(arrowView);
        rootLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // The popup is dismissed on key down of back. Returning false lets other handlers
                // still see the event.
                if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                    CommentTipPopup.this.dismiss();
                }
                return false;
            }
        });
        rootLayout.setOnClickListener(new TipClickListener(this));

        this.setContentView(rootLayout);
        this.setFocusable(false);
        // The popup width is the precomputed tipWidth, while the height wraps the tip plus the
        // arrow.
        this.setWidth(tipWidth);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(false);
    }

    /**
     * A null anchor is ignored. Otherwise the popup's top-left goes 3dp right of the anchor's
     * screen x and TIP_HEIGHT above its screen y. For example, an anchor at (100, 500) at density
     * 2 gives (106, 440).
     */
    public void showAboveView(View anchor) {
        if (anchor == null) {
            return;
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Any exception while showing, such as when the anchor's window is already gone, is
        // printed and the popup stays hidden.
        try {
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + DisplayUtils.dpToPx(3.0f), location[1] - TIP_HEIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
