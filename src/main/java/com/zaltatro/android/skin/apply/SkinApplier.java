package com.zaltatro.android.skin.apply;

import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.util.SkinConstants;

/**
 * Sets a downloaded skin by its theme id. A theme's skin file lies at
 * {@code <skin folder>/<id>/package/<id>.ks}; a file that is not there leaves the current skin
 * (the skin engine refuses it).
 */
public class SkinApplier {

    private static final SkinApplier INSTANCE = new SkinApplier();

    public static SkinApplier getInstance() {
        return INSTANCE;
    }

    private SkinApplier() {
    }

    public static String getSkinPath(int skinId) {
        return SkinConstants.BASE_PATH + skinId + "/package/" + skinId + ".ks";
    }

    public void applySkin(int skinId) {
        if (skinId <= 0) {
            return;
        }
        SkinManager.getInstance().changeSkin(getSkinPath(skinId), false, false, skinId);
    }
}
