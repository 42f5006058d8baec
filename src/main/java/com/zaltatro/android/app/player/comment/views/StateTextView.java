package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A comment label whose text colour follows its pressed state: curNormalColor at rest,
 * curPressedColor while pressed, curActivedColor while selected. normalColor and pressedColor are fixed colours that win over the
 * skin's; -1 leaves that state to the skin (or to the value set with setCur...). With the state
 * turned off (setCmtStateEnable(false)) the text colour is left as it is set.
 */
public class StateTextView extends TextView implements SkinAware {
    private int normalColor = -1;
    private int pressedColor = -1;
    private int curNormalColor;
    private int curPressedColor;
    /** The colour while selected (activated); -1 keeps the colour at rest. */
    private int activedColor = -1;
    private int curActivedColor;
    private boolean cmtStateEnable = true;

    public StateTextView(Context context) {
        this(context, null);
    }

    public StateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateSkin();
    }

    public void setCmtStateEnable(boolean enable) {
        cmtStateEnable = enable;
        applyStateColor();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        if (color != -1) {
            curNormalColor = color;
            if (activedColor == -1) {
                curActivedColor = color;
            }
        }
        applyStateColor();
    }

    public void setPressedColor(int color) {
        pressedColor = color;
        if (color != -1) {
            curPressedColor = color;
        }
        applyStateColor();
    }

    public void setCurNormalColor(int color) {
        curNormalColor = color;
        if (activedColor == -1) {
            curActivedColor = color;
        }
        applyStateColor();
    }

    public void setCurPressedColor(int color) {
        curPressedColor = color;
        applyStateColor();
    }

    /** The fixed colour while selected; -1 leaves that state to the colour at rest (or to setCurActivedColor). */
    public void setActivedColor(int color) {
        activedColor = color;
        if (color != -1) {
            curActivedColor = color;
        }
        applyStateColor();
    }

    public void setCurActivedColor(int color) {
        curActivedColor = color;
        applyStateColor();
    }

    @Override
    public void updateSkin() {
        curNormalColor = normalColor != -1 ? normalColor
                : SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME);
        curPressedColor = pressedColor != -1 ? pressedColor
                : SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_PRESSED_TEXT);
        curActivedColor = activedColor != -1 ? activedColor : curNormalColor;
        applyStateColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyStateColor();
    }

    private void applyStateColor() {
        if (cmtStateEnable) {
            setTextColor(isPressed() ? curPressedColor
                    : (isSelected() || isActivated()) ? curActivedColor : curNormalColor);
        }
    }
}
