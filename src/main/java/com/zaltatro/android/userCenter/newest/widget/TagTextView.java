/*
 * Shows short text as a 9dp single-line, ellipsized label on a rounded pill background in the
 * BOLD_LINE skin color. Every setText rebuilds the pill so it fits the new text. Empty text keeps
 * whatever background was set before.
 */
package com.zaltatro.android.userCenter.newest.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

public class TagTextView extends TextView {

    public TagTextView(Context context) {
        this(context, null);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These style calls run after super(), which may already have called the setText override
        // below. The explicit updateBackground at the end makes sure the pill is built with these
        // settings.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        setSingleLine(true);
        setIncludeFontPadding(false);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        // The 5dp on each side matches the 10dp added to the pill width in updateBackground.
        setPadding(DisplayUtils.dip2px(5), 0, DisplayUtils.dip2px(5), 0);

        updateBackground();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every text change goes through this overload, so the pill is rebuilt each time.
        super.setText(text, type);
        updateBackground();
    }

    private void updateBackground() {
        CharSequence text = getText();
        // Empty text skips the rebuild, so a previous pill stays. For example, setText("") after
        // "abc" still shows the old background.
        if (!TextUtils.isEmpty(text)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            drawable.setCornerRadius(DisplayUtils.dip2px(6));
            // The width is the drawn text width plus 10dp and the height is 13dp. The 6dp corner
            // radius on a 13dp height gives near-round ends.
            drawable.setSize(
                    (int) getPaint().measureText(text.toString()) + DisplayUtils.dip2px(10),
                    DisplayUtils.dip2px(13));
            setBackgroundDrawable(drawable);
        }
    }
}
