/*
 * Holds three settings for the song submenu: the go-hot entry's text, whether that entry shows,
 * and whether listen slide is on. They are read once, in the constructor, from a comma-separated
 * config value, with a string resource and true as the defaults. getInstance shares one lazily
 * built instance.
 */
package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;

/**
 * 二级子菜单文案快速定制，及开关
 */
public class MenuTitleHelper {

    private boolean goHotEnabled = true;

    private String hotText;

    private boolean listenSlideEnabled = true;


    public static MenuTitleHelper getInstance() {
        return InstanceHolder.instance;
    }


    private static class InstanceHolder {
        /**
         * Built on the first getInstance call, when the holder class is initialised.
         */
        private static MenuTitleHelper instance = new MenuTitleHelper();
    }

    /**
     * Public, so other code can also build a fresh instance that rereads the config.
     */
    public MenuTitleHelper() {
        hotText = KGCommonApplication.getContext().getString(R.string.pop_rightmenu_gohot);
        try {
            String song_menu_gohot = ConfigManager.getInstance().getString(ConfigKeys.SONG_MENU_GOHOT);
            if (DebugLog.isDebug) {
                DebugLog.logDebug("GoHotConfig", "checkConfig() song_menu_gohot: " + song_menu_gohot);
            }
            if (!TextUtils.isEmpty(song_menu_gohot)) {
                // The expected form is text,goHot,listenSlide. For example, "Hottest,1,0" gives
                // the text "Hott" (cut to 4 characters), go-hot on and listen slide off.
                String[] split = song_menu_gohot.split(",");
                if (split.length > 0) {
                    if (!TextUtils.isEmpty(split[0])) {
                        if (split[0].length() > 4) {
                            hotText = split[0].substring(0, 4);
                        } else {
                            hotText = split[0];
                        }
                    }
                    // split drops trailing empty parts, so a value with fewer than three fields,
                    // or a non-number, throws here or below. The catch keeps whatever was already
                    // set: "Hot" gives the text "Hot" and leaves both switches true.
                    goHotEnabled = Integer.parseInt(split[1]) == 1;

                    listenSlideEnabled = Integer.parseInt(split[2]) == 1;

                    if (DebugLog.isDebug) {
                        DebugLog.logDebug("GoHotConfig", "checkConfig() GoHotEnable: " + goHotEnabled + ", GoHotText: " + hotText + ", isListenSlideEnable: " + listenSlideEnabled);
                    }
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("GoHotConfig", "checkConfig() e: " + e);
            }
        }

    }

    /**
     * 是否显示“去热门”
     */
    public boolean isGoHotEnabled() {
        return goHotEnabled;
    }

    public String getHotText() {
        return hotText;
    }

    public boolean isListenSlideEnabled() {
        return listenSlideEnabled;
    }
}
