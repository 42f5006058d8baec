package com.zaltatro.framework.musicfees.ui.dialog3;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * leftText and rightText are assigned only in createView. Setting text before it runs throws a
 * NullPointerException.
 */
public class TwoTextBuilder extends BaseDialogBuilder {

    public TwoTextBuilder(final Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.ajf, null);
        body = (LinearLayout) view;
        leftText = (TextView) view.findViewById(R.id.hjl);
        rightText = (TextView) view.findViewById(R.id.hjk);
        return view;
    }

    private TextView leftText, rightText;
    private LinearLayout body;
    private boolean showPrivacy = true;

    /** The two texts side by side in one row (true), or one above the other. */
    public TwoTextBuilder setTwoTextStyle(boolean sideBySide) {
        body.setOrientation(sideBySide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        return this;
    }

    /** The unified member-dialog look centres the two texts; the plain look keeps them at the start. */
    public TwoTextBuilder setUnifiedStyle(boolean unified) {
        body.setGravity(unified ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        return this;
    }

    /** Whether the footer tip may carry the privacy note: when not, the tip is the dialog's own text alone. */
    public TwoTextBuilder setShowPrivacy(boolean show) {
        showPrivacy = show;
        return this;
    }

    public TwoTextBuilder setRightText(String text) {
        rightText.setText(text);
        return this;
    }

    public TwoTextBuilder setLeftText(String text) {
        leftText.setText(text);
        return this;
    }
}
