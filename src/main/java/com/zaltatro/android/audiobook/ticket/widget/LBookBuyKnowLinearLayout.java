/*
 * A layout subclass that keeps the parent's constructor and only overrides getLayoutResId, so the
 * parent class receives this view's own layout resource id.
 */
package com.zaltatro.android.audiobook.ticket.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.audiobook.detail.MySkinBuyKnowLinearLayout;
import com.zaltatro.android.remix.R;

public class LBookBuyKnowLinearLayout extends MySkinBuyKnowLinearLayout {

    public LBookBuyKnowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.a6e;
    }

}
