package com.zaltatro.common.skinpro.util;

/** The solid colour skins offered before the user picks a colour of their own. */
public final class SkinPresets {

    private SkinPresets() {
    }

    /** Their paths: {@code color_} and the colour as RRGGBB; the first is the default skin's colour. */
    public static final String[] DEFAULT_COLOR_SKINS = {
            "color_2CA2F9", "color_F5455D", "color_21C48B", "color_FF9F00", "color_8D6BF0", "color_333333",
    };
}
