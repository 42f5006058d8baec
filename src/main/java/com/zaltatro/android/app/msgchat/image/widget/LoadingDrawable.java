package com.zaltatro.android.app.msgchat.image.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.zaltatro.common.ui.drawable.TextShapeDrawable;

/**
 * The "GIF" tag laid over an image thumbnail whose file is an animated GIF. It is a small
 * filled rounded label with white centred text, sized in dp from the given context, so an
 * ImageView with wrap_content takes its size from the drawable.
 */
public class LoadingDrawable extends TextShapeDrawable {

    public LoadingDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        width = Math.round(24 * density);
        height = Math.round(14 * density);
        setAntiAlias(true);
        setStyle(Paint.Style.FILL);
        setStrokeColor(0x80000000);
        setCornerRadius(Math.round(2 * density));
        setTextColor(Color.WHITE);
        setTextSize(Math.round(10 * density));
        setCenterText(true);
        setText("GIF");
    }
}
