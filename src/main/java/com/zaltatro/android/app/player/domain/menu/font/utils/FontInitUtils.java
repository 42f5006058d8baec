package com.zaltatro.android.app.player.domain.menu.font.utils;

import com.zaltatro.common.preferences.SettingPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.database.FontDao;

/**
 * Checks the lyric font in use when the app starts: a font whose download is gone (deleted, or its
 * row lost) gives way to the system's own font, so the lyrics never ask for a missing font.
 */
public class FontInitUtils {

    public static void init() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SettingPrefs prefs = SettingPrefs.getInstance();
                int fontId = prefs.getIntSetting(FontDao.KEY_CURRENT_FONT_ID, -1);
                if (fontId != -1 && FontDao.getCurrentFont() == null) {
                    prefs.putIntSetting(FontDao.KEY_CURRENT_FONT_ID, -1);
                }
            }
        });
    }
}
