package com.zaltatro.android.skin;

import android.app.Activity;
import android.content.res.Resources;

import com.zaltatro.common.skinpro.color.SkinResourceHolder;
import com.zaltatro.common.skinpro.engine.SkinEngine;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.manager.SkinResourceCallback;

/**
 * Puts the user's skin on the main screen when it starts. A skin that can no longer be loaded
 * (its file gone or broken) gives way to the default skin. {@link #release()} ends the watch when
 * the screen goes.
 */
public class SkinHelper implements SkinEngine.SkinChangeListener {

    private Activity activity;

    public SkinHelper(Activity activity) {
        this.activity = activity;
    }

    /** Sets the skin that the user chose last. */
    public void apply() {
        SkinManager manager = SkinManager.getInstance();
        manager.addSkinChangeListener(this);
        manager.applySkin(SkinManager2.getInstance().getSkinPath());
    }

    public void release() {
        SkinManager.getInstance().removeSkinChangeListener(this);
        activity = null;
    }

    @Override
    public void onSkinChanged(Resources resources, String skinKey, SkinResourceHolder holder,
            SkinResourceCallback callback) {
    }

    @Override
    public void onSkinChangeFailed(String skinKey, int errorType, SkinResourceHolder holder) {
        if (activity != null && skinKey != null && skinKey.length() > 0) {
            SkinManager.getInstance().resetToDefault();
        }
    }
}
