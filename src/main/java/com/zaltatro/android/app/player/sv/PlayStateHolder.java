package com.zaltatro.android.app.player.sv;

import android.text.TextUtils;

import com.zaltatro.android.app.player.settings.PlayerSettings;

/**
 * The player page's background styles, the page modes, and lookups from their stored forms.
 */
public final class PlayStateHolder {

    /**
     * A background style. bottomFlagIcon (also value) is the number stored in the settings;
     * styleName (also styleIndex) the key that the style picker hands back; typeName the name
     * that statistics report.
     */
    public enum BackgroundStyle {
        None(0, "none", "无"),
        Album(1, "album", "专辑"),
        FullScreen(2, "fullscreen", "写真"),
        Album_SQUARE_BIG(3, "album_square_big", "大方形专辑"),
        Album_SQUARE_SMALL(4, "album_square_small", "小方形专辑"),
        Run(5, "run", "跑步"),
        SoClip(6, "soclip", "剪影"),
        DRIVE(7, "drive", "驾驶");

        public final int bottomFlagIcon;
        public final int value;
        public final String styleName;
        public final String styleIndex;
        public final String typeName;
        public final String label;

        BackgroundStyle(int value, String key, String name) {
            this.bottomFlagIcon = value;
            this.value = value;
            this.styleName = key;
            this.styleIndex = key;
            this.typeName = name;
            this.label = name;
        }
    }

    /** Whether the page plays normally or in run mode. */
    public enum Mode {
        Normal, Run
    }

    /** How a view lays out on the page. */
    public enum DisplayMode {
        Normal, FullScreen
    }

    private PlayStateHolder() {
    }

    /** The style that a fresh install shows. */
    public static BackgroundStyle getDefault() {
        return BackgroundStyle.Album_SQUARE_BIG;
    }

    /** The style stored as value, or the default one for an unknown value. */
    public static BackgroundStyle getBackgroundStyle(int value) {
        for (BackgroundStyle style : BackgroundStyle.values()) {
            if (style.value == value) {
                return style;
            }
        }
        return getDefault();
    }

    public static BackgroundStyle fromValue(int value) {
        return getBackgroundStyle(value);
    }

    /** The style with the given key, or null when none has it. */
    public static BackgroundStyle findStyle(String key) {
        for (BackgroundStyle style : BackgroundStyle.values()) {
            if (TextUtils.equals(style.styleName, key)) {
                return style;
            }
        }
        return null;
    }

    /** The style with the given key; an empty or unknown key gives the current style. */
    public static BackgroundStyle fromKey(String key) {
        BackgroundStyle style = findStyle(key);
        return style != null ? style : getBackgroundStyle();
    }

    /** The style that the page shows now. */
    public static BackgroundStyle getBackgroundStyle() {
        return PlayerSettings.getCurrentStyle();
    }

    public static BackgroundStyle getStyle() {
        return getBackgroundStyle();
    }
}
