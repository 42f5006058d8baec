package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * The root of a comment page: shows the skin's page picture behind the comments and takes the new
 * one when the skin changes, unless the page (shown inside a tab that paints its own) turned that
 * off.
 */
public class CommentBgRelativeLayout extends RelativeLayout implements SkinAware {

    private boolean skinEnabled = true;

    public CommentBgRelativeLayout(Context context) {
        super(context);
        updateSkin();
    }

    public CommentBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSkin();
    }

    public void setSkinEnable(boolean enable) {
        this.skinEnabled = enable;
        updateSkin();
    }

    @Override
    public void updateSkin() {
        if (skinEnabled) {
            setBackgroundDrawable(SkinManager2.getInstance().getBackgroundDrawable());
        }
    }
}
