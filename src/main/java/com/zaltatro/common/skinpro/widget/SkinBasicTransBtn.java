package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;

/**
 * Image button whose icon is tinted with a skin colour (BASIC_WIDGET unless set), and that turns
 * see-through while pressed, selected or focused.
 */
public class SkinBasicTransBtn extends ImageButton implements SkinAware {

    protected SkinColorType skinColorType = SkinColorType.BASIC_WIDGET;
    private float defAlpha = 1f;
    /** The opacity while pressed, selected or focused. */
    public float transAlpha = 0.3f;
    private float colorAlpha = 1f;
    private boolean canAlpha = true;
    private com.zaltatro.android.app.player.widget.ClipHelper clipHelper;

    public SkinBasicTransBtn(Context context) {
        this(context, null);
    }

    public SkinBasicTransBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBasicTransBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    /** The colour the icon gets; the skin colour of {@link #skinColorType} by default. */
    protected int getTintColor() {
        return SkinManager2.getInstance().getColor(skinColorType);
    }

    @Override
    public void updateSkin() {
        setColorFilter(SkinManager2.getColorFilter(SkinColorUtils.withAlpha(getTintColor(), colorAlpha)));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (canAlpha) {
            setAlpha(isPressed() || isSelected() || isFocused() ? transAlpha : defAlpha);
        }
    }

    /** The opacity at rest. */
    public void setDefAlpha(float alpha) {
        defAlpha = alpha;
        refreshDrawableState();
    }

    /** The opacity while pressed, selected or focused. */
    public void setPressAlpha(float alpha) {
        transAlpha = alpha;
        refreshDrawableState();
    }

    /** The opacity of the tint colour itself. */
    public void setColorAlpha(float alpha) {
        colorAlpha = alpha;
        updateSkin();
    }

    public void setDftSkinColor(float alpha) {
        setColorAlpha(alpha);
    }

    /**
     * Clips the drawing to inside the padding, so that a badge beside the icon stays clear of it,
     * or lifts the clip; with transition the edge slides there.
     */
    public void setClip(boolean needClip, boolean transition) {
        if (clipHelper == null) {
            clipHelper = new com.zaltatro.android.app.player.widget.ClipHelper(this);
        }
        clipHelper.setClip(needClip, transition);
    }

    /** As setClip, at once. */
    public void setShouldClip(boolean needClip) {
        setClip(needClip, false);
    }

    /** False keeps the opacity as it is through state changes. */
    public void setCanAlpha(boolean canAlpha) {
        this.canAlpha = canAlpha;
    }
}
