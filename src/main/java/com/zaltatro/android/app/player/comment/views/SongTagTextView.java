package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One tag of a song as a rounded label. Long tags are cut to {@link #MAX_LENGTH} characters and
 * end with an ellipsis; in the recommend mode (the player's right page) the label is light on the
 * dark page, otherwise dark on a light one.
 */
public class SongTagTextView extends TextView {

    /** The characters a tag shows before it is cut. */
    public static final int MAX_LENGTH = 8;

    private boolean recommendMode;

    public SongTagTextView(Context context) {
        super(context);
        init();
    }

    public SongTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SongTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        int padH = dp(10);
        int padV = dp(4);
        setPadding(padH, padV, padH, padV);
        applyStyle();
    }

    /** Shows the tag, cut to {@link #MAX_LENGTH} characters with an ellipsis when longer. */
    public void setLimitedText(String text) {
        if (text != null && text.length() > MAX_LENGTH) {
            text = text.substring(0, MAX_LENGTH) + "\u2026";
        }
        setText(text);
    }

    public void setRecommendMode(boolean recommendMode) {
        this.recommendMode = recommendMode;
        applyStyle();
    }

    public boolean isRecommendMode() {
        return recommendMode;
    }

    private void applyStyle() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(12));
        if (recommendMode) {
            background.setColor(0x26FFFFFF);
            setTextColor(Color.WHITE);
        } else {
            background.setColor(0xFFEEEEEE);
            setTextColor(0xFF333333);
        }
        setBackground(background);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
