package com.zaltatro.android.app.tabting;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The title of one swipe tab. A selected title is bold in the skin's primary text colour, the
 * others plain in its secondary colour; while the pager is dragged the colour blends between the
 * two by the drag progress.
 */
public class KGXMineCornerTextView extends TextView {

    public KGXMineCornerTextView(Context context) {
        this(context, null);
    }

    public KGXMineCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGXMineCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIsSelectedOnly(false);
    }

    /** Selects or deselects this title: its colour and weight follow. */
    public void setIsSelected(boolean selected) {
        setIsSelectedOnly(selected);
        setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** Moves the selection colour only, keeping the weight. */
    public void setIsSelectedOnly(boolean selected) {
        setProgressColor(selected ? 1f : 0f);
    }

    /** Blends the colour: 0 is the unselected colour, 1 the selected one. */
    public void setProgressColor(float progress) {
        float p = Math.max(0f, Math.min(1f, progress));
        int normal = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        int selected = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        setTextColor(ColorUtils.blendARGB(normal, selected, p));
    }
}
