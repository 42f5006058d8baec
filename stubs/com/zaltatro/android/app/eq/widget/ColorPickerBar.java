package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The served HoloColorPicker's ColorPicker under the name the app imports; it hands everything on. */
public class ColorPickerBar extends com.larswerkman.holocolorpicker.ColorPicker {
    public ColorPickerBar(Context context) {
        super(context);
    }

    public ColorPickerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
