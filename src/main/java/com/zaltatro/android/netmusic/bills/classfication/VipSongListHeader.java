/*
 * Wraps an inflated layout holding a title text and an action button, with setters for the title,
 * the button label and the button's click listener.
 */
package com.zaltatro.android.netmusic.bills.classfication;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class VipSongListHeader extends FrameLayout {

    private View innerView;
    private TextView titleText;
    private Button actionButton;

    /**
     * Only AttributeSet constructors exist, and both run initViews, so the child views are in
     * place before any setter is called.
     */
    public VipSongListHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipSongListHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // With this as the root and attachment on, inflate returns this header itself, so both
        // lookups below search the same tree.
        innerView = LayoutInflater.from(getContext()).inflate(R.layout.cre, this);
        titleText = (TextView) innerView.findViewById(R.id.mo4);
        actionButton = (Button) findViewById(R.id.mo5);
    }

    public void setText(String text) {
        titleText.setText(text);
    }

    public void setButtonText(String text) {
        actionButton.setText(text);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }
}
