package com.zaltatro.framework.audioad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The line that the playing bar shows while an audio ad plays: the ad's title, after an "AD" mark
 * when the ad asks for one.
 */
public class AdTextImageVeiw extends TextView {
    private static final String AD_MARK = "AD";

    private String adText;
    private boolean showAdMark;

    public AdTextImageVeiw(Context context) {
        super(context);
    }

    public AdTextImageVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdText(String text) {
        adText = text;
        refresh();
    }

    public void setShowAdMark(boolean show) {
        showAdMark = show;
        refresh();
    }

    private void refresh() {
        String text = adText == null ? "" : adText;
        if (showAdMark) {
            text = TextUtils.isEmpty(text) ? AD_MARK : AD_MARK + " " + text;
        }
        setText(text);
    }
}
