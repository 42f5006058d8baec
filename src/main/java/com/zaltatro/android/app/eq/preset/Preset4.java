/*
 * Room effect: enable resets bands and levels. On an extended player it then turns the dynamic and
 * reverb stages on, resets the room parameters, and writes a room intensity plus a fixed series of
 * effect parameters, some of them taken from the room settings for key 8. release restores the
 * base bands and levels and turns both stages off.
 */
package com.zaltatro.android.app.eq.preset;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;

public class Preset4 extends PresetEffectBase {

    @Override
    public void release() {
        super.release();
        applyBaseBands();
        applyCommonBands();
        if (!player.isExtendedPlayer()) return;
        player.getPlaybackAdapter().setDynamicEnabled(false);
        player.getPlaybackAdapter().setReverbEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        applyBaseBands();
        applyCommonBands();

        if (!player.isExtendedPlayer()) return;

        player.getPlaybackAdapter().setDynamicEnabled(true);
        player.getPlaybackAdapter().setReverbEnabled(true);
        // The reset comes before applyTuning, so it cannot undo the intensity and parameters
        // written next.
        player.getPlaybackAdapter().resetRoomParams();

        applyTuning();
    }

    private void applyTuning() {
        EqBroadcaster.RoomSettings roomSettings = EqBroadcaster.getRoomSettings(8);
        // The intensity is derived from the room level by EqBroadcaster rather than read directly
        // from the settings.
        int intensity = EqBroadcaster.getRoomIntensity(roomSettings.level);

        player.getPlaybackAdapter().setRoomIntensity(intensity);

        // 按参数 ID 依次写入效果参数
        player.getPlaybackAdapter().setEffectParam(65574, 1, -1);
        // Parameter IDs and values are passed exactly as given, each with -1 as the third
        // argument; roomParam and bassParam come from the fetched room settings.
        player.getPlaybackAdapter().setEffectParam(65586, 96, -1);

        player.getPlaybackAdapter().setEffectParam(65575, 1, -1);
        player.getPlaybackAdapter().setEffectParam(65576, 91, -1);

        player.getPlaybackAdapter().setEffectParam(65577, roomSettings.roomParam, -1);

        player.getPlaybackAdapter().setEffectParam(65544, 1, -1);
        player.getPlaybackAdapter().setEffectParam(65586, 96, -1);
        player.getPlaybackAdapter().setEffectParam(65545, roomSettings.bassParam, -1);
    }

    @Override
    public int getId() {
        return 4;
    }
}
