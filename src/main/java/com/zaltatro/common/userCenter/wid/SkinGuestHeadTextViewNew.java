package com.zaltatro.common.userCenter.wid;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A section title of the user page: the title, then a smaller grey line of detail behind it (for
 * example "自建歌单 (5个，被收藏1.2万次)").
 */
public class SkinGuestHeadTextViewNew extends TextView {

    private static final int SUB_COLOR = 0xff999999;

    private CharSequence title = "";
    private CharSequence subStr = "";

    public SkinGuestHeadTextViewNew(Context context) {
        this(context, null);
    }

    public SkinGuestHeadTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() != null) {
            title = getText();
        }
    }

    public void setTitleText(CharSequence title) {
        this.title = title == null ? "" : title;
        refresh();
    }

    public void setSubStr(CharSequence subStr) {
        this.subStr = subStr == null ? "" : subStr;
        refresh();
    }

    private void refresh() {
        SpannableStringBuilder text = new SpannableStringBuilder(title);
        if (!TextUtils.isEmpty(subStr)) {
            text.append(' ');
            int start = text.length();
            text.append(subStr);
            text.setSpan(new RelativeSizeSpan(0.8f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(SUB_COLOR), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
