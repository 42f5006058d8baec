package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/** A small framed word beside a song's name, such as the original singer's tag. */
public class SongItemTagIconBtn extends TextView implements SkinAware {

    private int fillColor;
    private int lineColor;
    private int lineWidth;
    private float cornerRadius;
    private boolean followSkin;
    private SkinColorType skinColorType;

    public SongItemTagIconBtn(Context context) {
        this(context, null);
    }

    public SongItemTagIconBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
    }

    /**
     * @param textSizePx  text size in pixels
     * @param fillColor   the colour inside the frame
     * @param lineColor   the colour of the frame and the word
     * @param followSkin  whether the frame and word take the skin colour of {@code type} on a skin change
     */
    public void setTagStyle(int textSizePx, String text, int fillColor, int lineColor, int lineWidth,
                            int cornerRadius, boolean followSkin, SkinColorType type) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        setText(text);
        this.fillColor = fillColor;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.cornerRadius = cornerRadius;
        this.followSkin = followSkin;
        this.skinColorType = type;
        applyStyle();
    }

    private void applyStyle() {
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(fillColor);
        frame.setStroke(lineWidth, lineColor);
        frame.setCornerRadius(cornerRadius);
        setBackgroundDrawable(frame);
        setTextColor(lineColor);
    }

    @Override
    public void updateSkin() {
        if (followSkin && skinColorType != null) {
            lineColor = SkinManager2.getInstance().getColor(skinColorType);
            applyStyle();
        }
    }
}
