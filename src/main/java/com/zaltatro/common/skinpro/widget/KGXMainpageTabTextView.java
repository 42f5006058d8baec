package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The title of a main page tab: the skin's primary text colour while its tab is selected, the
 * secondary one otherwise.
 */
public class KGXMainpageTabTextView extends TextView implements SkinAware {

    public KGXMainpageTabTextView(Context context) {
        this(context, null);
    }

    public KGXMainpageTabTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGXMainpageTabTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    @Override
    public void updateSkin() {
        SkinManager2 skin = SkinManager2.getInstance();
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{skin.getColor(SkinColorType.PRIMARY_TEXT), skin.getColor(SkinColorType.SECONDARY_TEXT)}));
    }
}
