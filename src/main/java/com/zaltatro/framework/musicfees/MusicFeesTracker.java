package com.zaltatro.framework.musicfees;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import de.greenrobot.event.EventBus;

/**
 * Follows the fee state of the song that has just started: once the player is prepared it tells
 * the screens, by a MusicFeeEvent, whether the song plays whole or only its listen part.
 */
public class MusicFeesTracker {
    private static final String TAG = "MusicFeesTracker";

    public static void track(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        boolean listenPart = wrapper.isListenPart();
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, wrapper.getDisplayName() + " feeType:" + wrapper.getFeeType() + " listenPart:" + listenPart);
        }
        EventBus.getDefault().post(new MusicFeeEvent(wrapper.getFeeType(), listenPart));
    }
}
