/*
 * Marks that the user has reached the audiobook section the first time a visited folder path
 * starts with one of the listed prefixes, and then asks for the shortcut dialog. A static flag,
 * loaded from AudioBookPreference, keeps later paths from writing the preference again. A config
 * switch turns the whole check off.
 */
package com.zaltatro.android.audiobook;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;

public class AudiobookShortCutUtils {

    /**
     * Read once when the class loads; onPathEntered sets it to true along with the stored
     * preference, so the prefix scan never runs again in this process.
     */
    protected static boolean hasPlayedAudioBook = AudioBookPreference.getInstance().hasPlayedAudioBook();

    // Folder path prefixes that count as entering the audiobook section
    private static final String[] SPECIAL_FOLDERS = {"/有声电台/", "/我的收藏/电台", "/我的tab/电台/我的订阅", "/已购音乐/电台", "/本地音乐/电台/"};

    private static boolean isSpecialFolder(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // This is a prefix match, so any path under a listed folder counts, not just the folder
        // itself; the first matching prefix ends the scan.
        for (String str2 : SPECIAL_FOLDERS) {
            if (str.startsWith(str2)) {
                if (DebugLog.enabled) {
                    DebugLog.log("AudiobookShortCutUtils", "hit.speFo:" + str2);
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isFeatureEnabled() {
        // When the key is missing it falls back to 1, so the feature stays on unless the switch
        // holds 0 or less.
        return ConfigManager.getInstance().getIntValue(AppConstants.AUDIOBOOK_SHORTCUT_SWITCH, 1) > 0;
    }

    public static void onPathEntered(String str) {
        if (!isFeatureEnabled()) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("AudiobookShortCutUtils", "fo:" + str);
        }
        // The flag is tested first, so the prefix scan is skipped once the mark has been set.
        if (!hasPlayedAudioBook && isSpecialFolder(str)) {
            AudioBookPreference.getInstance().setHasPlayedAudioBook(true);
            AudioBookPreference.getInstance().setNeedShowShortDialog(true);
            hasPlayedAudioBook = true;
        }
    }
}
