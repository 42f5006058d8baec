package com.zaltatro.android.app.voicehelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the voice device page: a label on the left, its value on the right, and an arrow
 * after the value on rows that open a choice.
 */
public class AiDeviceItem extends LinearLayout {
    private final TextView leftView;
    private final TextView valueView;
    private final TextView arrowView;

    public AiDeviceItem(Context context) {
        this(context, null);
    }

    public AiDeviceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        leftView = new TextView(context);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setGravity(Gravity.END);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        arrowView = new TextView(context);
        arrowView.setText("\u203A");
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        arrowView.setPadding(padding / 2, 0, 0, 0);
        arrowView.setVisibility(View.GONE);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLeftText(CharSequence text) {
        leftView.setText(text);
    }

    public void setText(CharSequence text) {
        valueView.setText(text);
    }

    public void setShowArrow(boolean show) {
        arrowView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
