/*
 * RelativeLayout that passes its selected state to a preparing-image child and an image child, and
 * shows a mask child only while selected. The children are looked up by resource id after
 * inflation, and each may be absent, so every use is null-checked.
 */
package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;

public class UCenterBgDetailRelativeLayout extends RelativeLayout {
    private View imagePreparingView;
    private View imageView;
    private View maskView;

    public UCenterBgDetailRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UCenterBgDetailRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imagePreparingView = findViewById(R.id.j6w);
        imageView = findViewById(R.id.j6x);
        maskView = findViewById(R.id.j6u);
    }

    /**
     * Selection is passed only to these two children. The mask is shown with VISIBLE or removed
     * from layout with GONE, not made INVISIBLE.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (imagePreparingView != null) {
            imagePreparingView.setSelected(selected);
        }
        if (imageView != null) {
            imageView.setSelected(selected);
        }
        if (maskView != null) {
            maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
