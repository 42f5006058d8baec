/*
 * Dialog-builder body holding a single TextView, whose text, gravity, pixel size and horizontal
 * padding are set through chained setters. addText and addIconText pass straight to the base
 * builder's setLabel and setPrivilege.
 */
package com.zaltatro.framework.musicfees.ui.dialog3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class GravityTextBuilder extends BaseDialogBuilder {

    public GravityTextBuilder(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.ajd, null);
        textView = (TextView) view.findViewById(R.id.hjj);
        return view;
    }

    private TextView textView;

    public GravityTextBuilder setText(String msg) {
        textView.setText(msg);
        return this;
    }

    public GravityTextBuilder setGravity(int gravity) {
        textView.setGravity(gravity);
        return this;
    }

    /** The text's size, in pixels. */
    public GravityTextBuilder setTextSizePx(float size) {
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    /** The membership the dialog offers, as its label. */
    public GravityTextBuilder addText(String text) {
        setLabel(text);
        return this;
    }

    /** A privilege of the membership, with its icon. */
    public GravityTextBuilder addIconText(String text, int iconRes) {
        setPrivilege(text, iconRes);
        return this;
    }

    public GravityTextBuilder setHorizontalPadding(float padding) {
        // The value is converted with DisplayUtils.dpToPx. Top and bottom padding are reset to 0.
        int p = DisplayUtils.dpToPx(padding);
        textView.setPadding(p, 0, p, 0);
        return this;
    }

}
