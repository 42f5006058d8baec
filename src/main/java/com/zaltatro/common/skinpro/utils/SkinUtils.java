package com.zaltatro.common.skinpro.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.engine.SkinEngine;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.util.SkinConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * What kind of skin is in use, read from the current skin's id (see {@link SkinManager2}):
 * the default skin (empty id); the built-in {@link #NIGHT_SKIN} and {@link #SIMPLE_SKIN} (a white
 * one); a solid colour skin ({@code color_RRGGBB}); a skin the user made from a picture
 * ({@link SkinConstants#CUSTOM_SKIN_PREFIX}); or any other, a downloaded picture skin.
 * Callers ask under many names; each name below answers one of these kinds.
 */
public final class SkinUtils {

    public static final String NIGHT_SKIN = "night";
    public static final String SIMPLE_SKIN = "simple";

    private static final String KEY_SKIN_NAME = "skin_name";
    private static final String KEY_THEME_ID = "theme_id";
    private static final String KEY_THEME_TYPE = "theme_type";

    private SkinUtils() {
    }

    private static String id() {
        return SkinManager2.getInstance().getSkinId();
    }

    // ---- the kinds ----

    public static boolean isDefaultSkin() {
        return id().length() == 0;
    }

    public static boolean isNightSkin() {
        return NIGHT_SKIN.equals(id());
    }

    public static boolean isSimpleSkin() {
        return SIMPLE_SKIN.equals(id());
    }

    public static boolean isSolidColorSkin() {
        return id().startsWith(SkinManager2.COLOR_SKIN_PREFIX);
    }

    public static boolean isCustomSkin() {
        return id().startsWith(SkinConstants.CUSTOM_SKIN_PREFIX);
    }

    /** A downloaded skin: one with its own pictures. */
    public static boolean isPictureSkin() {
        return !isDefaultSkin() && !isNightSkin() && !isSimpleSkin() && !isSolidColorSkin() && !isCustomSkin();
    }

    /** Whether the main picture of the skin is light, so dark text and icons go on it. */
    public static boolean isLightSkin() {
        if (isSimpleSkin()) {
            return true;
        }
        if (isSolidColorSkin() || isCustomSkin()) {
            return isLight(isCustomSkin()
                    ? SkinManager2.getInstance().getColor(SkinResourceType.MAIN)
                    : SkinManager2.getInstance().getColor(SkinColorType.TITLE));
        }
        return false;
    }

    private static boolean isLight(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6;
    }

    /** Whether the skin has pictures of its own behind the pages. */
    public static boolean hasSkinImage() {
        return isPictureSkin() || isCustomSkin();
    }

    // ---- the names callers use for them ----

    public static boolean isDefaultTheme() { return isDefaultSkin(); }
    public static boolean isOriginalColorSkin() { return isDefaultSkin(); }
    public static boolean isOriginalColorTheme() { return isDefaultSkin(); }
    public static boolean isOriginalColorMode() { return isDefaultSkin(); }
    public static boolean isDefaultBlueTheme() { return isDefaultSkin(); }
    public static boolean isBlueSkin() { return isDefaultSkin(); }

    public static boolean isNightMode() { return isNightSkin(); }
    public static boolean isNightTheme() { return isNightSkin(); }
    public static boolean isDarkSkin() { return isNightSkin(); }
    public static boolean isDarkTheme() { return isNightSkin(); }
    public static boolean isBlackSkin() { return isNightSkin(); }
    public static boolean isDefaultLocalDarkNightSkin() { return isNightSkin(); }

    public static boolean isSimpleStyleSkin() { return isSimpleSkin(); }
    public static boolean isDefaultLocalSimpleSkin() { return isSimpleSkin(); }
    public static boolean isWhiteSkin() { return isSimpleSkin(); }
    public static boolean isWhiteTheme() { return isSimpleSkin(); }
    public static boolean isWhiteBackgroundSkin() { return isSimpleSkin(); }
    public static boolean shouldUseWhiteBackground() { return isSimpleSkin(); }
    public static boolean isLiteSkin() { return isSimpleSkin(); }
    public static boolean isLightTheme() { return isLightSkin(); }
    public static boolean isLightStatusBarSkin() { return isLightSkin(); }

    public static boolean isPureColorSkin() { return isSolidColorSkin(); }
    public static boolean isSolidSkin() { return isSolidColorSkin(); }
    public static boolean isSolidTheme() { return isSolidColorSkin(); }
    public static boolean isColorSkin() { return isSolidColorSkin(); }
    public static boolean isCustomColorSkin() { return isSolidColorSkin(); }
    public static boolean isPlainSkin() { return isSolidColorSkin(); }
    public static boolean isSolidTitleSkin() { return isSolidColorSkin(); }
    public static boolean isLightSolidSkin() { return isSolidColorSkin() && isLightSkin(); }
    public static boolean isSolidLightSkin() { return isLightSolidSkin(); }

    public static boolean isCustomTheme() { return isCustomSkin(); }
    public static boolean isCustomImageSkin() { return isCustomSkin(); }
    public static boolean isCustomBgSkin() { return isCustomSkin(); }
    public static boolean isCustomPictureSkin() { return isCustomSkin(); }
    public static boolean isLocalCustomSkin() { return isCustomSkin(); }
    public static boolean isCustomSkinUsing() { return isCustomSkin(); }
    /** A picture of the user's own stays where it is while pages scroll over it. */
    public static boolean isFixedPositionSkin() { return isCustomSkin(); }
    public static boolean isLightCustomSkin() { return isCustomSkin() && isLightSkin(); }
    public static boolean isCustomLightSkin() { return isLightCustomSkin(); }

    public static boolean isImageSkin() { return isPictureSkin(); }
    public static boolean isImageTheme() { return isPictureSkin(); }
    public static boolean isImageSkinA() { return isPictureSkin(); }
    public static boolean isImageSkinB() { return isPictureSkin(); }
    public static boolean isThemeSkin() { return isPictureSkin(); }
    public static boolean isTextureSkin() { return isPictureSkin(); }
    public static boolean isResourceSkin() { return isPictureSkin(); }
    public static boolean isSpecialSkin() { return isPictureSkin(); }
    public static boolean isSpecialSkinAlt() { return isPictureSkin(); }
    public static boolean isGradientSkin() { return isPictureSkin(); }
    public static boolean isGradientTheme() { return isPictureSkin(); }
    public static boolean isGradientThemeSkin() { return isPictureSkin(); }
    public static boolean isGradientImageSkin() { return isPictureSkin(); }
    public static boolean isGradientCustomSkin() { return isCustomSkin(); }
    public static boolean isDynamicSkin() { return isPictureSkin(); }
    public static boolean isColorfulSkin() { return isPictureSkin(); }

    /** Pages are see-through over the skin's pictures. */
    public static boolean isTransparentSkin() { return hasSkinImage(); }
    public static boolean isTransparentTheme() { return hasSkinImage(); }
    public static boolean isItemBackgroundSkin() { return hasSkinImage(); }
    /** Headers fade into the skin's picture. */
    public static boolean isFadeEnabled() { return hasSkinImage(); }

    /** Any skin but the default one is in use. */
    public static boolean isSkinMode() { return !isDefaultSkin(); }
    public static boolean isSkinPro() { return !isDefaultSkin(); }
    public static boolean isSkinEnabled() { return !isDefaultSkin(); }
    public static boolean isSkinActive() { return !isDefaultSkin(); }
    public static boolean isNewSkin() { return !isDefaultSkin(); }

    /** Widgets and titles take the skin's colours rather than white on a dark page. */
    public static boolean isWidgetTintSkin() { return !isNightSkin(); }
    /** The app is in its offline (local music only) mode. */
    public static boolean isOnlyLocalMode() { return com.zaltatro.common.utils.NetworkUtils.isOfflineMode(null); }
    public static boolean isTitleTintSkin() { return isLightSkin(); }
    public static boolean useSkinWidgetColor() { return !isNightSkin(); }
    public static boolean useSkinWidgetColorOnRefresh() { return useSkinWidgetColor(); }
    public static boolean useWhiteWidget() { return isNightSkin() || hasSkinImage() && !isLightSkin(); }
    public static boolean isWhiteTextSkin() { return useWhiteWidget(); }
    public static boolean isOpaquePressedSkin() { return !hasSkinImage(); }
    public static boolean shouldIgnoreAlpha() { return !hasSkinImage(); }
    public static boolean isBoldLineSkin() { return !hasSkinImage(); }
    public static boolean useSkinSecondaryText() { return !isDefaultSkin(); }
    public static boolean useSkinSecondaryTextAlt() { return useSkinSecondaryText(); }
    public static boolean useAltLoadingBg() { return isNightSkin() || hasSkinImage(); }
    public static boolean isGraySkin() { return isNightSkin(); }

    /** The alpha (0..255, as text) of the dark mask laid over a skin's own pictures; 0 without pictures. */
    public static String getMaskAlpha() {
        return String.valueOf(hasSkinImage() ? 0x33 : 0);
    }

    /** 1 asks for dark status bar icons (a light skin), 0 for light ones. */
    public static int getStatusBarMode() {
        return isLightSkin() ? 1 : 0;
    }

    public static int getStatusBarStyle() {
        return getStatusBarMode();
    }

    // ---- the skin in use ----

    public static String getCurrentSkinPath() {
        return SkinManager2.getInstance().getSkinPath();
    }

    public static String getSkinId(String path) {
        return SkinManager2.getSkinId(path);
    }

    /** The version of the skin in use. */
    public static String getInnerVersion() {
        return SkinEngine.load(getCurrentSkinPath()).getInnerVersion();
    }

    /** The name saved for the current skin, else its id. */
    public static String getCurrentSkin() {
        return prefs().getString(KEY_SKIN_NAME, id());
    }

    /** The colour of a solid colour skin path as RRGGBB; empty for any other skin. */
    public static String getColorParam(String path) {
        String id = getSkinId(path);
        return id.startsWith(SkinManager2.COLOR_SKIN_PREFIX) ? id.substring(SkinManager2.COLOR_SKIN_PREFIX.length()) : "";
    }

    public static void saveSkinName(String name) {
        prefs().edit().putString(KEY_SKIN_NAME, name).apply();
    }

    public static void saveThemeInfo(int themeId, int themeType) {
        prefs().edit().putInt(KEY_THEME_ID, themeId).putInt(KEY_THEME_TYPE, themeType).apply();
    }

    public static int getCurrentThemeId() {
        return prefs().getInt(KEY_THEME_ID, 0);
    }

    /** Writes the id of the skin at {@code path} to the file {@link #getSkinIdPath()}. */
    public static void saveCurrentSkinId(String path) {
        File file = new File(getSkinIdPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(getSkinId(path).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the id is only a hint for the next start
        }
    }

    public static String getSkinIdPath() {
        return new File(new File(context().getFilesDir(), "skin"), "skin_id").getAbsolutePath();
    }

    /** The text of the file at {@code path}; empty when it can't be read. */
    public static String readContent(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) Math.max(0, file.length())];
        try (FileInputStream in = new FileInputStream(file)) {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    private static Context context() {
        return ActivityThread.currentApplication();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("skin_pro", Context.MODE_PRIVATE);
    }
}
