package com.zaltatro.android.app;

import android.content.Context;
import android.os.Handler;

import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;

/** Gives the main screen the kuqun player that is loaded, for the playing bar and the chat. */
public class KuqunPlayerHelper {

    /** The loaded kuqun player, or null when kuqun playback is off or none is loaded. */
    public KuqunPlayer getPlayer(Context context, Handler handler, boolean radioState) {
        if (!KuqunPlayer.isEnabled()) {
            return null;
        }
        return KuqunPlayerManager.getInstance().getPlayer();
    }
}
