/*
 * Dialog built on AppBaseDialog with its own layout. It adds setters for the subtitle text, for
 * the inherited primary and secondary buttons' text and visibility, and for the inherited positive
 * listener field.
 */
package com.zaltatro.android.app.personalfm.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.AppBaseDialog;
import com.zaltatro.android.remix.R;

/**
 * 中页弹窗
 */
public class MiddlePageTipDialog extends AppBaseDialog {
    protected TextView subtitleText = null;

    public MiddlePageTipDialog(Context context) {
        super(context);
        setContentView(R.layout.xc);
        // Looked up after setContentView so the view exists in this layout; setTitleText writes to
        // it.
        subtitleText = findViewById(R.id.x0);
    }

    public void setPrimaryVisibility(int visibility) {
        primaryView.setVisibility(visibility);
    }

    public void setSecondaryVisibility(int visibility) {
        secondaryView.setVisibility(visibility);
    }

    public void setPrimaryText(String text) {
        primaryView.setText(text);
    }

    public void setSecondaryText(String text) {
        secondaryView.setText(text);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        // Only stores the listener in the inherited field; nothing in this class calls it.
        this.positiveListener = listener;
    }

    public void setTitleText(String text) {
        subtitleText.setText(text);
    }
}
