package com.zaltatro.android.app.eq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zaltatro.android.app.eq.event.EqChangedEvent;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The sound effects' shared tables and their hand-over: the EQ band tables that the presets apply,
 * the packed channel presets of the surround and party effects, the trace names of each mode, and
 * the broadcasts that tell the player pages an effect changed.
 */
public final class EqBroadcaster {

    public static final String ACTION_EQ_CHANGE = "com.zaltatro.android.action.eq.change";
    public static final String ACTION_EQ_ENTER = "com.zaltatro.android.action.eq.enter";
    public static final String EXTRA_EQ_SELECT = "eq_select";

    /** Where the beat files of songs are kept, one folder a song hash. */
    public static final String beatsRootDir = Environment.getExternalStorageDirectory() + File.separator
            + "zaltatro" + File.separator + "beats" + File.separator;

    // Ten-band EQ gains in dB, 31 Hz to 16 kHz.
    public static final int[] BASE_BANDS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] BASS_BANDS = {6, 5, 4, 2, 0, 0, 0, 0, 0, 0};
    public static final int[] VIRTUALIZER_BANDS = {3, 2, 1, 0, 0, 0, 0, 1, 2, 3};
    public static final int[] PRESET_100_BANDS = {4, 3, 1, 0, -1, 0, 1, 3, 4, 4};
    public static final int[] PRESET_101_BANDS = {5, 4, 2, 0, -1, -1, 0, 2, 3, 4};
    public static final int[] PRESET_102_BANDS = {-1, 1, 3, 4, 3, 1, 0, -1, -1, -1};
    public static final int[] PRESET_103_BANDS = {3, 2, 0, -1, -2, -1, 1, 3, 4, 4};
    public static final int[] PRESET_104_BANDS = {0, 0, 0, 1, 3, 3, 2, 1, 0, 0};
    public static final int[] PRESET_105_BANDS = {2, 2, 1, 0, 0, 0, 1, 2, 3, 3};
    public static final int[] PRESET_106_BANDS = {6, 5, 3, 1, 0, 0, 0, 0, 1, 2};
    /** Low tone, high tone and output gain. */
    public static final int[] COMMON_LEVELS = {0, 0, 0};

    private static final int[][] EQ_MODE_BANDS = {BASE_BANDS, PRESET_100_BANDS, PRESET_101_BANDS,
            PRESET_102_BANDS, PRESET_103_BANDS, PRESET_104_BANDS, PRESET_105_BANDS, PRESET_106_BANDS};
    private static final String[] EQ_MODE_NAMES = {"flat", "pop", "rock", "vocal", "electronic",
            "classical", "jazz", "bass"};
    private static final String[] SPEED_MODE_NAMES = {"normal", "slow", "fast", "dj", "dance"};
    private static final String[] DJ_EFFECT_NAMES = {"classic", "electronic", "hiphop", "disco"};
    private static final String[] FLASH_LIGHT_NAMES = {"rhythm", "breath", "colorful", "strobe"};
    private static final String[] ACC_STYLE_NAMES = {"none", "soft", "strong", "live"};
    private static final String[] EFFECT_STYLE_NAMES = {"none", "surround", "hall", "club", "stadium"};

    private static final String PREFS = "eq_settings";
    private static final int CHANNELS = 6;
    private static final long RIGHT_BOOST = 1L << 48;

    private static EqPreset sCurrent;

    private EqBroadcaster() {
    }

    /** Tells the effect pages and the player that an effect was switched on or off. */
    public static void send(EqStateEvent event) {
        EqChangedEvent changed = new EqChangedEvent(event.type, event.enabled, event.preset, event.preset);
        changed.external = event.external;
        EventBus.getDefault().post(changed);
        BroadcastHelper.sendBroadcast(new Intent(ACTION_EQ_CHANGE));
    }

    public static void broadcast(EqStateEvent event) {
        send(event);
    }

    /** Tells the player which viper EQ is selected now. */
    public static void broadcastEqSelect(int selectId) {
        Intent intent = new Intent(ACTION_EQ_CHANGE);
        intent.putExtra(EXTRA_EQ_SELECT, selectId);
        BroadcastHelper.sendBroadcast(intent);
    }

    public static void applyMode(int mode) {
        broadcastEqSelect(mode);
    }

    /** The listening page of the menu was selected: the player shows its EQ entry. */
    public static void notifyListenPageSelected() {
        BroadcastHelper.sendBroadcast(new Intent(ACTION_EQ_ENTER));
    }

    /** Unpacks a channel preset: one byte a channel (top bit on, low seven bits the level). */
    public static EqPreset parsePreset(long bits) {
        EqPreset preset = new EqPreset();
        int[] levels = new int[CHANNELS];
        boolean[] enabled = new boolean[CHANNELS];
        for (int i = 0; i < CHANNELS; i++) {
            int b = (int) ((bits >>> (8 * i)) & 0xff);
            levels[i] = b & 0x7f;
            enabled[i] = (b & 0x80) != 0;
        }
        preset.leftLevel = levels[0];
        preset.leftEnabled = enabled[0];
        preset.rightLevel = levels[1];
        preset.rightEnabled = enabled[1];
        preset.centerLevel = levels[2];
        preset.centerEnabled = enabled[2];
        preset.subLevel = levels[3];
        preset.subEnabled = enabled[3];
        preset.rearLeftLevel = levels[4];
        preset.rearLeftEnabled = enabled[4];
        preset.rearRightLevel = levels[5];
        preset.rearRightEnabled = enabled[5];
        preset.rightBoost = (bits & RIGHT_BOOST) != 0;
        return preset;
    }

    public static EqPreset getVirtualizerPreset(long bits) {
        EqPreset preset = parsePreset(bits);
        preset.mask = (1 << CHANNELS) - 1;
        return preset;
    }

    /** The preset last applied, or every channel at half level when none was. */
    public static synchronized EqPreset getCurrentPreset() {
        if (sCurrent == null) {
            sCurrent = getVirtualizerPreset(0xb2b2b2b2b2b2L);
        }
        return sCurrent;
    }

    public static void applyPreset(EqPreset preset) {
        apply(true, preset);
    }

    /** Sends the channels that the preset's mask names to the player. */
    public static synchronized void apply(boolean enabled, EqPreset preset) {
        sCurrent = preset;
        long bits = preset.toBits();
        long masked = 0;
        for (int i = 0; i < CHANNELS; i++) {
            if ((preset.mask & (1 << i)) != 0) {
                masked |= bits & (0xffL << (8 * i));
            }
        }
        PlaybackServiceUtil.setSyncEffectMode(enabled ? preset.mode : 0, masked | (bits & RIGHT_BOOST), preset.value);
    }

    /** Drops the channel preset, as when another device's effects take over. */
    public static synchronized void reset() {
        sCurrent = null;
        PlaybackServiceUtil.setSyncEffectMode(0, 0, 0);
    }

    /** Switches the DJ, flash, EQ and speed effects off, as the party mode starts or ends. */
    public static void resetEffects() {
        PlaybackServiceUtil.setDjEffectEnabled(false);
        PlaybackServiceUtil.setFlashLightEnabled(false);
        PlaybackServiceUtil.setEqEffectEnabled(false);
        PlaybackServiceUtil.setSpeedEffectEnabled(false);
        reset();
    }

    /** The bands of the EQ mode that is on, or the flat bands. */
    public static int[] getEqualizerBands() {
        if (!PlaybackServiceUtil.isEqEffectEnabled()) {
            return BASE_BANDS.clone();
        }
        int mode = PlaybackServiceUtil.getEqEffectMode();
        return (mode >= 0 && mode < EQ_MODE_BANDS.length ? EQ_MODE_BANDS[mode] : BASE_BANDS).clone();
    }

    public static int getLeftVolume(Context context) {
        return prefs(context).getInt("left_volume", 50);
    }

    public static int getRightVolume(Context context) {
        return prefs(context).getInt("right_volume", 0);
    }

    public static int getVolumeBalance(Context context) {
        return prefs(context).getInt("volume_balance", 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The hear-guard setting packs the switch in bit 8 and the level in the low byte. */
    public static boolean isHearGuardOn(int hearGuard) {
        return (hearGuard & 0x100) != 0;
    }

    public static int getHearGuardLevel(int hearGuard) {
        return hearGuard & 0xff;
    }

    /** Era settings pack the year above the low byte and the strength (0-100) in it. */
    public static EraSettings getEraSettings(int packed) {
        return new EraSettings(packed >>> 8, packed & 0xff);
    }

    /** Room levels 0-10: the higher, the larger the room and the stronger its bass. */
    public static RoomSettings getRoomSettings(int level) {
        int l = Math.max(0, Math.min(10, level));
        return new RoomSettings(l, 10 + l * 9, 20 + l * 6);
    }

    public static int getRoomIntensity(int level) {
        return Math.max(0, Math.min(10, level)) * 10;
    }

    public static String getEqModeName(int index) {
        return name(EQ_MODE_NAMES, index);
    }

    public static String getSpeedModeName(int index) {
        return name(SPEED_MODE_NAMES, index);
    }

    public static String getDjEffectName(int type) {
        return name(DJ_EFFECT_NAMES, type);
    }

    public static String getFlashLightName(int type) {
        return name(FLASH_LIGHT_NAMES, type);
    }

    public static String getAccStyleName(int type) {
        return name(ACC_STYLE_NAMES, type);
    }

    public static String getEffectStyleName(int type) {
        return name(EFFECT_STYLE_NAMES, type);
    }

    private static String name(String[] names, int index) {
        return index >= 0 && index < names.length ? names[index] : String.valueOf(index);
    }

    /** Six surround channels, each with its level (0-100) and switch. */
    public static class EqPreset {
        public int leftLevel, rightLevel, centerLevel, subLevel, rearLeftLevel, rearRightLevel;
        public boolean leftEnabled, rightEnabled, centerEnabled, subEnabled, rearLeftEnabled, rearRightEnabled;
        /** The right channel is doubled on headphones. */
        public boolean rightBoost;
        /** The channels (bit 0 left ... bit 5 rear right) that apply sends. */
        public int mask = (1 << CHANNELS) - 1;
        public int mode = 1;
        public int value;

        public long toBits() {
            int[] levels = {leftLevel, rightLevel, centerLevel, subLevel, rearLeftLevel, rearRightLevel};
            boolean[] on = {leftEnabled, rightEnabled, centerEnabled, subEnabled, rearLeftEnabled, rearRightEnabled};
            long bits = rightBoost ? RIGHT_BOOST : 0;
            for (int i = 0; i < CHANNELS; i++) {
                bits |= (long) ((levels[i] & 0x7f) | (on[i] ? 0x80 : 0)) << (8 * i);
            }
            return bits;
        }
    }

    public static class EraSettings {
        public final int era;
        public final int strength;

        public EraSettings(int era, int strength) {
            this.era = era;
            this.strength = strength;
        }
    }

    public static class RoomSettings {
        public final int level;
        public final int roomParam;
        public final int bassParam;

        public RoomSettings(int level, int roomParam, int bassParam) {
            this.level = level;
            this.roomParam = roomParam;
            this.bassParam = bassParam;
        }
    }

    /** An AR room scene: the listener's place and a ring of speakers around it. */
    public static class SceneSettings {
        private final int sceneType;
        private final String sceneId;
        private final int speakerCount;

        public SceneSettings(int sceneType, String sceneId, int speakerCount) {
            this.sceneType = sceneType;
            this.sceneId = sceneId;
            this.speakerCount = speakerCount;
        }

        public int getSceneType() {
            return sceneType;
        }

        public String getSceneId() {
            return sceneId;
        }

        /** The listener in the middle of the room. */
        public float[] getPosition() {
            return new float[]{0f, 0f, 0f};
        }

        /** Each speaker as {x, y, z, gain}, evenly around the listener at two metres. */
        public List<float[]> getSpeakers() {
            List<float[]> speakers = new ArrayList<>();
            for (int i = 0; i < speakerCount; i++) {
                double angle = 2 * Math.PI * i / speakerCount;
                speakers.add(new float[]{(float) (2 * Math.sin(angle)), 0f, (float) (2 * Math.cos(angle)), 1f});
            }
            return speakers;
        }
    }
}
