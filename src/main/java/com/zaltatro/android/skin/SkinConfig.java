package com.zaltatro.android.skin;

/**
 * What the skin lists are built from: the theme list answer (JSON text, see ThemeHelper.loadTheme)
 * and the skin in use, whose theme shows as chosen.
 */
public class SkinConfig {
    public String themeInfo;
    public int skinId;
    public String skinName;
}
