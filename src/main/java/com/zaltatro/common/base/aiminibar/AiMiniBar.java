package com.zaltatro.common.base.aiminibar;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * A mini bar that the main screen shows above its tabs, over the playing bar: its root view, in
 * the skin's colours (updateSkin() applies them again after a skin change).
 */
public class AiMiniBar {

    protected final Context context;
    private final FrameLayout root;
    private boolean aiMode;

    public AiMiniBar(Context context) {
        this.context = context;
        this.root = new FrameLayout(context);
        updateSkin();
    }

    public View getView() {
        return root;
    }

    /** Whether the bar is on the screen now. */
    public boolean isMiniBarShowing() {
        return root.isShown();
    }

    /** The bar stands for the AI radio (true) or for AI reading (false). */
    public void setAIMode(boolean aiMode) {
        this.aiMode = aiMode;
    }

    public boolean isAIMode() {
        return aiMode;
    }

    public void updateSkin() {
        root.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
    }
}
