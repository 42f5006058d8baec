package com.zaltatro.common.skinpro.manager;

import android.content.Context;
import android.graphics.ColorFilter;
import android.view.LayoutInflater;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceHolder;
import com.zaltatro.common.skinpro.engine.SkinEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Switches skins: loads the skin through {@link SkinEngine}, makes it the current skin of
 * {@link SkinManager2} (which recolours the views on screen) and tells the listeners.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    private final List<SkinEngine.SkinChangeListener> listeners = new CopyOnWriteArrayList<>();
    /** The theme id of the skin chosen last; MIN_VALUE while none was. */
    private volatile int currentSkinId = Integer.MIN_VALUE;
    /** Whether the user put off updating the skin for this run. */
    private volatile boolean skipUpdate;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    // ---- inflating and reading ----

    /** The inflater for skinned layouts: the skin's views colour themselves as they are made. */
    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return getInflater(context);
    }

    public static LayoutInflater getSkinLayoutInflater(Context context) {
        return getInflater(context);
    }

    public static LayoutInflater getSkinInflater(Context context) {
        return getInflater(context);
    }

    public static LayoutInflater createLayoutInflater(Context context) {
        return getInflater(context);
    }

    public static LayoutInflater from(Context context) {
        return getInflater(context);
    }

    /** The skin's main colour (COMMON_WIDGET). */
    public static int getThemeColor() {
        return SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
    }

    public static int getThemeColor(Context context) {
        return getThemeColor();
    }

    public int getColor(SkinColorType type) {
        return SkinManager2.getInstance().getColor(type);
    }

    public static ColorFilter getColorFilter(int color) {
        return SkinManager2.getColorFilter(color);
    }

    /** A filter that paints in the skin's main colour. */
    public ColorFilter getColorFilter() {
        return getColorFilter(getThemeColor());
    }

    /** The skin's list item background (a selector). */
    public int getItemBackgroundRes() {
        return SkinManager2.getInstance().getIdentifier("skin_list_selector", "drawable");
    }

    public int getListBackgroundResId() {
        return getItemBackgroundRes();
    }

    /** The colour resource of the skin's page background. */
    public int getBackgroundColorRes() {
        return SkinManager2.getInstance().getIdentifier("skin_main_bg_color", "color");
    }

    // ---- listeners ----

    public void addSkinChangeListener(SkinEngine.SkinChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSkinChangeListener(SkinEngine.SkinChangeListener listener) {
        listeners.remove(listener);
    }

    public void register(SkinEngine.SkinChangeListener listener) {
        addSkinChangeListener(listener);
    }

    public void unregister(SkinEngine.SkinChangeListener listener) {
        removeSkinChangeListener(listener);
    }

    public void removeCallback(SkinEngine.SkinChangeListener listener) {
        removeSkinChangeListener(listener);
    }

    /** Drops every listener (the process is going away). */
    public void release() {
        listeners.clear();
    }

    // ---- switching ----

    public String getCurrentSkinPath() {
        return SkinManager2.getInstance().getSkinPath();
    }

    public void applySkin(String path) {
        applySkin(path, false);
    }

    /**
     * Sets the skin at {@code path}; {@code update} says it replaces an older version of the same
     * skin. A skin that can't be loaded leaves the current one and tells the listeners why.
     */
    public void applySkin(String path, boolean update) {
        String key = path == null ? "" : path;
        SkinResourceHolder holder = SkinEngine.load(key);
        if (holder.getErrorCode() != SkinResourceHolder.OK) {
            for (SkinEngine.SkinChangeListener l : listeners) {
                l.onSkinChangeFailed(key, holder.getErrorCode(), holder);
            }
            return;
        }
        SkinManager2 skin = SkinManager2.getInstance();
        if (update || !key.equals(skin.getSkinPath())) {
            skin.setSkin(key);
        } else {
            skin.refresh();
        }
        for (SkinEngine.SkinChangeListener l : listeners) {
            l.onSkinChanged(skin.getResources(), key, holder, null);
        }
    }

    /** Sets the skin at {@code path}, chosen as theme {@code themeId}. */
    public void changeSkin(String path, boolean update, boolean fromUser, int themeId) {
        currentSkinId = themeId;
        applySkin(path, update);
    }

    /** Sets the current skin again (after a start that skipped it, or a permission came); {@code reason} says why. */
    public void switchSkin(int reason) {
        applySkin(getCurrentSkinPath(), true);
    }

    public void setSkinMode(int reason) {
        switchSkin(reason);
    }

    public void restartSkinFlow(int reason) {
        switchSkin(reason);
    }

    public void resetToDefault() {
        applySkin("");
    }

    public int getCurrentSkinId() {
        return currentSkinId;
    }

    public void setCurrentSkinId(int skinId) {
        currentSkinId = skinId;
    }

    /** The theme chosen last when it is not the skin in use yet; 0 when none waits. */
    public int getPendingSkinId() {
        int id = currentSkinId;
        return id > 0 && !String.valueOf(id).equals(SkinManager2.getInstance().getSkinId()) ? id : 0;
    }

    public void setSkipUpdate(boolean skip) {
        skipUpdate = skip;
    }
}
