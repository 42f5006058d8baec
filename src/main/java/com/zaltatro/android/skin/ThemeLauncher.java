package com.zaltatro.android.skin;

import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.statistics.SkinTechReporter;

/**
 * Applies a custom theme (the user's own picture skin) from the skin pages: a tech-report record
 * is opened under its skin path, with the page it was applied from, and the skin engine sets it.
 */
public final class ThemeLauncher {

    private ThemeLauncher() {
    }

    public static void launch(ThemeItem item, int enterFrom) {
        if (item == null || item.getPath() == null) {
            return;
        }
        SkinTechReporter.getInstance().begin(item.getPath());
        SkinTechReporter.getInstance().put(item.getPath(), "para2", String.valueOf(enterFrom));
        SkinManager.getInstance().applySkin(item.getPath());
    }
}
