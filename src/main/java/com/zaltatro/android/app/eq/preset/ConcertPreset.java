/*
 * Concert effect: after resetting EQ bands and common levels, an extended player gets its AR room
 * stage turned on and a concert scene applied. Applying the scene sets the room position and scene
 * type, then replaces the adapter's current speaker list with the scene's speakers. release only
 * turns the AR room stage off.
 */
package com.zaltatro.android.app.eq.preset;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;
import com.zaltatro.common.player.kugouplayer.effect.ViperAREffect;

import java.util.List;

/**
 * 演唱会环境音效。
 */
public class ConcertPreset extends PresetEffectBase {

    @Override
    public void release() {
        super.release();
        if (!player.isExtendedPlayer()) return;
        player.getPlaybackAdapter().setViperArRoomEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        applyBaseBands();
        applyCommonBands();

        if (!player.isExtendedPlayer()) return;

        // 开启 AR 房间音效
        player.getPlaybackAdapter().setViperArRoomEnabled(true);

        // 应用演唱会场景
        applyScene(new EqBroadcaster.SceneSettings(0, "viper_arroom_scene_id_concert", 8));
    }

    private void applyScene(EqBroadcaster.SceneSettings settings) {
        // The first three entries go straight to setArRoomScene, so the position array must hold
        // at least three values.
        float[] pos = settings.getPosition();
        PlaybackAdapter adapter = player.getPlaybackAdapter();

        adapter.setArRoomScene(pos[0], pos[1], pos[2], settings.getSceneType());

        // 先移除当前已有的扬声器，再写入场景的扬声器
        List<ViperAREffect.SpeakElement> sp = ViperAREffect.bytesToSpeakElementList(
                adapter.getArSpeakerData());
        // Null or empty speaker data skips the removal step; addArSpeakers runs either way, so the
        // first apply only adds speakers.
        if (sp != null && !sp.isEmpty()) {
            int[] ids = new int[sp.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = sp.get(i).id;
            }
            adapter.removeArSpeakers(ids);
        }
        adapter.addArSpeakers(ViperAREffect.speakerObjectsSerialize(settings.getSpeakers()));
    }

    @Override
    public int getId() {
        return 8;
    }
}
