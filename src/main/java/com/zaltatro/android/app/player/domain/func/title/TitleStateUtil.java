/*
 * Combines player style, run mode, song-switch state and blur level into one flag that decides
 * whether the title's song area shows.
 */
package com.zaltatro.android.app.player.domain.func.title;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.runmode.player.RunModePlayerManager;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 标题栏状态工具类
 */
public class TitleStateUtil {

    /**
     * True only when the style is not Run, run mode is off, song switching is allowed, and
     * blurLevel is not 3.
     */
    public static boolean isTitleHidden() {
       return PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.Run && !RunModePlayerManager.isRuningMode()
                && !PlaybackServiceUtil.isSongSwitchDisabled()
                && PlayerSettings.blurLevel != 3;
    }
}
