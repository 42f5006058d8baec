package com.zaltatro.framework.musicfees.ui.dialog3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
        leftText = (TextView) view.findViewById(R.id.hjl);
        rightText = (TextView) view.findViewById(R.id.hjk);
        return view;
    }

    private TextView leftText, rightText;

    public TwoTextBuilder setRightText(String text) {
        rightText.setText(text);
        return this;
    }

    public TwoTextBuilder setLeftText(String text) {
        leftText.setText(text);
        return this;
    }
}
