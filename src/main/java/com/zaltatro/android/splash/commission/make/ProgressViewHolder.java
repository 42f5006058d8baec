/*
 * Shows a percentage text in a root view and toggles that view's visibility, with hide using GONE
 * so the view gives up its space.
 */
package com.zaltatro.android.splash.commission.make;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class ProgressViewHolder {
    private View rootView;
    private TextView percentText;

    public ProgressViewHolder(View rootView) {

        this.rootView = rootView;
        percentText = (TextView) rootView.findViewById(R.id.m7_);
    }


    public void setProgress(int progress) {
        // Values outside 0 to 100 are ignored and the previous text stays.
        if (progress < 0 || progress > 100)
            return;

        percentText.setText(progress + "%");

    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }


    public void hide() {

        rootView.setVisibility(View.GONE);

    }
}
