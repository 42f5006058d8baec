/*
 * A nickname TextView whose colour follows the skin: while activated it uses a highlight colour,
 * otherwise a colour resolved from an XML colour resource or a default primary-text tint.
 * Attributes are read once at construction, and the skin colour is applied in updateSkin.
 * Optionally, while pressed, it draws a translucent background in its current text colour.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.player.comment.data.CommentNavigator;
import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 评论用户昵称
 */
public class CommentUserNameTextView extends TextView implements SkinAware {

	/**
	 * Used while activated; setHighLightTextColor replaces it.
	 */
	private int highlightTextColor = 0xFFFF9600;
	private boolean changeColorBySkin = true;
    private Integer colorResId = null;
    private String colorKey = null;
    /**
     * Set from the skin_enable attribute in the app namespace; it stays false when no attributes
     * are given.
     */
    private boolean skinEnabled = false;
	private boolean pressHighlight = false;

    private Integer lastTextColor = null;

    public boolean isSkinEnabled() {
        return skinEnabled;
    }

    public CommentUserNameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentUserNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
        if (attrs != null) {
            if (attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "skin_enable",
                    false)) {
                skinEnabled = true;
            }
        }
    }

	@Override
	public void updateSkin() {
		// When changeColorBySkin is false, the text colour is left as other code set it.
		if (changeColorBySkin) {
			if (isActivated()) {
				setTextColor(highlightTextColor);
			} else {
                if (colorResId != null && colorKey != null) {
                    setTextColor(CommentSkinColors.getCommentNameColor(colorKey,
                            colorResId));
                } else {
                    setTextColor(CommentSkinColors.getPrimaryTextAlpha70());
                }
			}
		}
	}

	/**
	 * Index 0 of the styleable holds a colour resource and index 1 holds the press-highlight flag.
	 * A missing resource (0) leaves colorResId and colorKey null, so updateSkin falls back to the
	 * default tint.
	 */
	private void parseAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.commentUserNameText);
        int colorResId = ta.getResourceId(0, 0);
        if (colorResId != 0) {
            this.colorResId = colorResId;
            this.colorKey = CommentNavigator.getResourceKey(getContext(), this.colorResId);
        }
		pressHighlight = ta.getBoolean(1, false);
        ta.recycle();
	}


	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		// 76 out of 255 is roughly 30% opacity; when not pressed, the background is made fully
		// transparent.
		if (isPressed() && pressHighlight) {
			setBackgroundColor(CommentSkinColors.setColorAlpha(getCurrentTextColor(), 76));
		} else {
			setBackgroundColor(0x00000000);
		}
	}


	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
        lastTextColor = color;
	}


	public void setHighLightTextColor(int color) {
		highlightTextColor = color;
	}

	public void setChangeTextColorBySkin(boolean canChangeBySkin) {
		changeColorBySkin = canChangeBySkin;
	}
}
