/*
 * A LinearLayout that relays clicks to a single OnAiClickListener. onClick first reports the view
 * to DataCollector and then hands it to notifyAiClick, which forwards it only when a listener is
 * set. The text setters write to the title and content views and do nothing while those views are
 * null.
 */
package com.zaltatro.android.aiRead.make;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;

public class AIMutilLayout extends LinearLayout implements View.OnClickListener {

    OnAiClickListener aiClickListener;

    private TextView titleView;

    private TextView contentView;

    public AIMutilLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AIMutilLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTitleText(String content) {
        if (titleView != null) {
            titleView.setText(content);
        }
    }

    /**
     * Resolves the string resource first; an unknown id makes getString throw even though the view
     * check passed.
     */
    public void setTitleText(int contentId) {
        if (titleView != null) {
            titleView.setText(getResources().getString(contentId));
        }
    }

    public void setContentText(String content) {
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns forwarding off.
     */
    public void setAiOnClickListen(OnAiClickListener listener) {
        this.aiClickListener = listener;
    }

    public void notifyAiClick(View view) {
        if (aiClickListener != null)
            aiClickListener.onAiClick(view);
    }

    public interface OnAiClickListener {

        public void onAiClick(View v);
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are caught and dropped so the listener is still notified.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        notifyAiClick(v);
    }
}
