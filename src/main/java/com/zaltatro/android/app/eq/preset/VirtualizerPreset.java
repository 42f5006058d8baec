/*
 * Virtualizer effect: enable writes its own band table and the common levels, then, on an extended
 * player, turns the virtualizer on and configures it from a preset fetched by a fixed key.
 * Configuration sets four global parameters, picks headset or speaker mode from the current audio
 * routing, and places six virtual channels with scaled gains. release restores the base bands and
 * levels and turns off both the headset effect and the virtualizer.
 */
package com.zaltatro.android.app.eq.preset;

import android.content.Context;
import android.media.AudioManager;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 3D 环绕。
 * <p>
 * 应用时根据是否连接耳机决定外放或耳机模式，再设置各虚拟声道的位置和增益。
 */
public class VirtualizerPreset extends PresetEffectBase {

    @Override
    public void release() {
        super.release();
        applyBaseBands();
        applyCommonBands();

        if (!player.isExtendedPlayer()) return;

        // 关闭虚拟环绕
        player.getPlaybackAdapter().setHeadsetEffectEnabled(false);
        player.getPlaybackAdapter().setVirtualizerEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        setBands(EqBroadcaster.VIRTUALIZER_BANDS);
        applyCommonBands();

        if (!player.isExtendedPlayer()) return;

        // 开启虚拟环绕
        player.getPlaybackAdapter().setVirtualizerEnabled(true);

        // 应用虚拟环绕预设
        applyVirtualizer(EqBroadcaster.getVirtualizerPreset(477955548689074L));
    }

    private void applyVirtualizer(EqBroadcaster.EqPreset preset) {
        PlaybackServiceUtil.setVirtualizerSpread(6f);
        PlaybackServiceUtil.setVirtualizerGainCorrection(1.2f);
        PlaybackServiceUtil.setVirtualizerSideGain(2.0f);
        PlaybackServiceUtil.setVirtualizerHeight(160f);

        AudioManager audioManager = (AudioManager)
                KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Routing is read only here, so a later headset change takes effect only when enable runs
        // again.
        boolean wiredOn = audioManager.isWiredHeadsetOn();
        boolean btOn = audioManager.isBluetoothA2dpOn();
        // 未连接有线或蓝牙耳机时为外放
        boolean useSpeaker = !wiredOn && !btOn;

        applyOutputMode(useSpeaker);

        // 设置各虚拟声道的位置和增益
        PlaybackAdapter adapter = player.getPlaybackAdapter();
        // Levels are scaled by 2/100, so 50 gives 1.0 and 100 gives 2.0, and a disabled channel
        // gets 0. Only channel 1 can be doubled, and only in headset mode when its boost is set: a
        // level of 50 then gives 2.0.
        adapter.setVirtualChannel(0, -20,  45, scaleLevel(preset.leftLevel, preset.leftEnabled));
        adapter.setVirtualChannel(1, -20, -45, scaleLevelIfEnabled(preset.rightLevel, preset.rightBoost && !useSpeaker, preset.rightEnabled));
        adapter.setVirtualChannel(2, -20,   0, scaleLevel(preset.centerLevel, preset.centerEnabled));
        adapter.setVirtualChannel(3, -20,   0, scaleLevel(preset.subLevel, preset.subEnabled));

        // 外放时第 4 声道静音，第 5 声道取后方两声道增益的平均值
        if (useSpeaker) {
            // Integer division on the summed rear levels: 30 and 45 give 75 / 2 = 37, so channel 5
            // gets 37 / 100 * 2 = 0.74. A disabled side counts as 0 but still halves the sum.
            int avgGain = ((preset.rearLeftEnabled ? preset.rearLeftLevel : 0) + (preset.rearRightEnabled ? preset.rearRightLevel : 0)) / 2;
            adapter.setVirtualChannel(4, -20,  140, 0.0f);
            adapter.setVirtualChannel(5, -20, -140, (avgGain / 100f) * 2.0f);
        } else {
            adapter.setVirtualChannel(4, -20,  140, scaleLevel(preset.rearLeftLevel, preset.rearLeftEnabled));
            adapter.setVirtualChannel(5, -20, -140, scaleLevel(preset.rearRightLevel, preset.rearRightEnabled));
        }
    }

    private void applyOutputMode(boolean externalSpeaker) {
        if (!externalSpeaker) {
            player.getPlaybackAdapter().setHeadsetEffectEnabled(true);     // 耳机：开启
        } else {
            player.getPlaybackAdapter().setHeadsetEffectEnabled(false);    // 外放：关闭
        }
    }

    private static float scaleLevel(int value, boolean enabled) {
        return enabled ? (value / 100f) * 2.0f : 0f;
    }

    private static float scaleLevelIfEnabled(int value, boolean doubled, boolean enabled) {
        return enabled ? (value / 100f) * 2.0f * (doubled ? 2 : 1) : 0f;
    }

    @Override
    public int getId() {
        return 5;
    }
}
