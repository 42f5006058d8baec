/*
 * Headset effect: enable writes the preset-100 band table and the common levels. On an extended
 * player it then turns the headset effect on, but only if a wired or Bluetooth A2DP output is on
 * at that moment. release restores the base bands and levels, then turns the effect off.
 */
package com.zaltatro.android.app.eq.preset;

import android.content.Context;
import android.media.AudioManager;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;

/**
 * 耳机音效 — 仅在连接有线或蓝牙耳机时开启。
 */
public class HeadsetPreset extends PresetEffectBase {

    @Override
    public void release() {
        super.release();
        applyBaseBands();
        applyCommonBands();
        if (!player.isExtendedPlayer()) return;
        player.getPlaybackAdapter().setHeadsetEffectEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        setBands(EqBroadcaster.PRESET_100_BANDS);
        setThreeBands(EqBroadcaster.COMMON_LEVELS);

        if (!player.isExtendedPlayer()) return;

        // 耳机接入时才开启，不接入时保持关闭状态
        if (isHeadsetConnected()) {
            player.getPlaybackAdapter().setHeadsetEffectEnabled(true);
        }
    }

    /**
     * Routing is checked only once, inside enable, so a headset plugged in later does not turn the
     * effect on here.
     */
    private static boolean isHeadsetConnected() {
        AudioManager audioManager = (AudioManager)
                KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    @Override
    public int getId() {
        return 1;
    }
}
