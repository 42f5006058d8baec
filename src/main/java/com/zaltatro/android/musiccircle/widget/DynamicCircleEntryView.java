/*
 * Inflates a circle entry card and exposes its cover, title, subtitle and enter button through
 * getters so that callers can fill them directly. The only logic is setSubTitle, which hides the
 * subtitle row when there is no text.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class DynamicCircleEntryView extends LinearLayout {

    private ImageView coverView = null;

    private TextView titleView = null, subscriptionView = null;

    private Button enterButton = null;

    public DynamicCircleEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DynamicCircleEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cnd, this, true);
        coverView = (ImageView) findViewById(R.id.ayf);
        titleView = (TextView) findViewById(R.id.fjx);
        subscriptionView = (TextView) findViewById(R.id.fjy);
        enterButton = (Button) findViewById(R.id.mft);
    }

    /**
     * These return the same child views that were found at inflate time. Callers bind images, text
     * and click handlers on them directly.
     */
    public ImageView getIvCover() {
        return coverView;
    }

    public TextView getTvTitle() {
        return titleView;
    }

    public TextView getTvSubscription() {
        return subscriptionView;
    }

    public Button getBtnEnter() {
        return enterButton;
    }

    public void setSubTitle(String title) {
        // TextUtils.isEmpty is true for both null and "", so either value collapses the subtitle
        // row instead of showing an empty line.
        if (TextUtils.isEmpty(title)) {
            subscriptionView.setVisibility(GONE);
        } else {
            subscriptionView.setText(title);
            subscriptionView.setVisibility(VISIBLE);
        }
    }
}
