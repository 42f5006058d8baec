/*
 * Dialog-builder body of a single TextView, with chained setters for its text and horizontal
 * padding.
 */
package com.zaltatro.framework.musicfees.ui.dialog3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class SimpleTextBuilder extends BaseDialogBuilder {

    public SimpleTextBuilder(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.aje, null);
        textView = (TextView) view.findViewById(R.id.hjj);

        return view;
    }

    private TextView textView;

    public SimpleTextBuilder setText(String msg) {
        textView.setText(msg);
        return this;
    }

    public SimpleTextBuilder setHorizontalPadding(float padding) {
        // Top and bottom padding are reset to 0.
        int p = DisplayUtils.dpToPx(padding);
        textView.setPadding(p, 0, p, 0);
        return this;
    }

}
