/*
 * Shows six choice rows, each a RelativeLayout whose first child is a skin text plus a separate
 * check-mark ImageButton, and marks the row matching the type passed in. The constructor reveals
 * that row's check mark and makes this dialog every row's click listener. A row click is tracked,
 * handed to the caller's listener, and then closes the dialog.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.skinpro.widget.SkinBaseCommonText;

public class ChoiceDialog
        extends BaseFragmentDialog
        implements View.OnClickListener {
    /**
     * Field initializers run after super(context) returns and before the constructor body, so the
     * base class must have built its layout by the time this lookup runs.
     */
    private TextView titleView = (TextView) getLayout().findViewById(R.id.we);
    private int type;
    private boolean allowCancel;
    private View contentView;
    private View.OnClickListener clickListener;

    public ChoiceDialog(Context context, int type, View.OnClickListener clickListener, boolean allowCancel) {
        super(context);
        this.allowCancel = allowCancel;
        this.contentView = getLayoutInflater().inflate(R.layout.a7m, null);
        setBodyViews(new View[]{});
        this.type = type;
        this.clickListener = clickListener;
        // Types map to a row and a check button as 1 cxr/cxs, 2 cxz/cy0, 3 cxw/cxx, 4 gtc/gte, 5
        // gtf/gth and 6 cy4/cy5. Any other value marks nothing, but the rows still get their
        // listeners.
        selectTypeButton();
        setOptionSelected(this.contentView, R.id.gtc, type == 4);
        setOptionSelected(this.contentView, R.id.gtf, type == 5);
        setOptionSelected(this.contentView, R.id.cxz, type == 2);
        setOptionSelected(this.contentView, R.id.cxr, type == 1);
        setOptionSelected(this.contentView, R.id.cy4, type == 6);
        setOptionSelected(this.contentView, R.id.cxw, type == 3);
    }

    /**
     * The caller's listener runs while the dialog is still open, and dismiss is skipped if the
     * dialog is already closed.
     */
    public void handleClick(View v) {
        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        }
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * This only stores the value. Check marks change when selectTypeButton runs, and that method
     * reveals the new one without hiding earlier ones.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void selectTypeButton() {
        ImageButton selectedButton = null;
        switch (this.type) {
            case 1:
                selectedButton = (ImageButton) this.contentView.findViewById(R.id.cxs);
                break;
            case 2:
                selectedButton = (ImageButton) this.contentView.findViewById(R.id.cy0);
                break;
            case 3:
                selectedButton = (ImageButton) this.contentView.findViewById(R.id.cxx);
                break;
            case 4:
                selectedButton = (ImageButton) this.contentView.findViewById(R.id.gte);
                break;
            case 5:
                selectedButton = (ImageButton) this.contentView.findViewById(R.id.gth);
                break;
            case 6:
                selectedButton = (ImageButton) this.contentView.findViewById(R.id.cy5);
        }
        if (selectedButton != null) {
            selectedButton.setVisibility(View.VISIBLE);
            selectedButton.setSelected(true);
        }
    }

    /**
     * Only a first child that is a SkinBaseCommonText gets the selected state. An empty row, or
     * one with another first child, gets just the click listener.
     */
    private void setOptionSelected(View view, int rootLayout, boolean selected) {
        RelativeLayout layout = (RelativeLayout) view.findViewById(rootLayout);
        layout.setOnClickListener(this);
        if (layout.getChildCount() > 0) {
            View innerView = layout.getChildAt(0);
            if ((innerView != null) && ((innerView instanceof SkinBaseCommonText))) {
                ((SkinBaseCommonText) innerView).setViewSelected(selected);
            }
        }
    }

    @Override
    protected View createTitleView() {
        return getLayoutInflater().inflate(R.layout.gb, null);
    }

    public void setTitleText(CharSequence title) {
        this.titleView.setText(title);
    }

    @Override
    public void onClick(View view) {
        // Any Throwable from tracking is swallowed, so analytics cannot stop the click from
        // reaching handleClick.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable localThrowable) {
        }
        handleClick(view);
    }
}
