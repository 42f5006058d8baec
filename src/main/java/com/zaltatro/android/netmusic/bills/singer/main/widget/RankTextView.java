/*
 * Shows a list rank. Ranks 1 to 3 get a drawable badge with no text, sized to an 18dp square. Any
 * other rank shows its number on a transparent background, at full width and wrapped height. The
 * bottom margin changes along with the size.
 */
package com.zaltatro.android.netmusic.bills.singer.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;

public class RankTextView extends TextView {
    public RankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRank(int rank) {
        switch (rank) {
            case 1:
                setText("");
                setBackgroundResource(R.drawable.ex5);
                break;

            case 2:
                setText("");
                setBackgroundResource(R.drawable.ex6);
                break;

            case 3:
                setText("");
                setBackgroundResource(R.drawable.ex7);
                break;

            default:
                setText(String.valueOf(rank));
                // Color 0 is fully transparent and replaces any badge left from an earlier rank
                // when the view is reused.
                setBackgroundColor(0);
                break;
        }
        // Needs the view to already have layout params; their width and height are changed in
        // place.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Ranks of zero or below also fall here: they show their number from the default branch
        // but get the 18dp badge size.
        if (rank <= 3) {
            layoutParams.width = layoutParams.height = DisplayUtil.dip2px(getContext(), 18.0f);
            setMarginBottom(6);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setMarginBottom(4);
        }
    }

    /**
     * The argument is in dp. It is applied only when the params support margins, and it sets the
     * other three margins to zero.
     */
    private void setMarginBottom(int marginBottom) {
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(0, 0, 0, DisplayUtil.dip2px(getContext(), marginBottom));
        }
    }
}
