package com.zaltatro.android.app.player;

import com.zaltatro.android.app.player.event.PlayStateEvent;
import com.zaltatro.android.app.player.runmode.RunControlEvent;
import com.zaltatro.android.app.player.runmode.RunModeSwitchEvent;
import com.zaltatro.android.app.player.sv.PlayStateHolder;

import de.greenrobot.event.EventBus;

/** The player's run mode as the main screen brings it back. */
public class PlayerUtils {

    /**
     * Puts the player's pages back into run mode after a start with the run state saved: the
     * player leaves its map, the run controls show and the background takes the run style.
     */
    public static void startRunMode() {
        EventBus.getDefault().post(new RunModeSwitchEvent());
        EventBus.getDefault().post(new RunControlEvent((short) 9));
        EventBus.getDefault().post(new PlayStateEvent(PlayStateHolder.BackgroundStyle.Run));
    }
}
