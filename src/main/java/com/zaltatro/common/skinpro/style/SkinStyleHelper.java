package com.zaltatro.common.skinpro.style;

import com.zaltatro.common.skinpro.utils.SkinUtils;

/** Records which skin the user picked, by its name and theme type, in the skin preferences. */
public class SkinStyleHelper {

    private static final SkinStyleHelper INSTANCE = new SkinStyleHelper();

    public static SkinStyleHelper getInstance() {
        return INSTANCE;
    }

    public void setCurrentSkin(String skinName, int themeType) {
        SkinUtils.saveSkinName(skinName);
        SkinUtils.saveThemeInfo(SkinUtils.getCurrentThemeId(), themeType);
    }
}
