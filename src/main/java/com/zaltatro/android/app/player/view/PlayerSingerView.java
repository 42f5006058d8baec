package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.domain.func.view.shadowview.ShadowViewUtils;

/** The singer's name on the player page's title: one line of text that its title views colour and shade. */
public class PlayerSingerView extends LinearLayout {
    private final TextView textView;

    public PlayerSingerView(Context context) {
        this(context, null);
    }

    public PlayerSingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setMaxWidth(int width) {
        textView.setMaxWidth(width);
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        textView.setShadowLayer(radius, dx, dy, color);
    }

    /** The page's soft shadow on the name, or none. */
    public void setShadowView(boolean shadow) {
        ShadowViewUtils.setShadow(textView, shadow);
    }
}
