package com.zaltatro.common.player.kgplayer.adapter;

import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kugouplayer.effect.ViperAREffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reaches the sound effects of a manager's player (BasePlayerManager.getPlaybackAdapter);
 * one subclass for the extended player, one for the plain engine. The effect settings are kept
 * here as the native effect engine would take them; the MediaPlayer engine of this build applies
 * none of them (see AudioEffect).
 */
public class PlaybackAdapter {
    private static final String EFFECT_BALANCE = "balance";
    private static final String EFFECT_BASS = "bass";
    private static final String EFFECT_DYNAMIC = "dynamic";
    private static final String EFFECT_ERA = "era";
    private static final String EFFECT_HEADSET = "headset";
    private static final String EFFECT_REVERB = "reverb";
    private static final String EFFECT_AR_ROOM = "viper_ar_room";
    private static final String EFFECT_VIRTUALIZER = "virtualizer";
    private static final String EFFECT_VOCAL = "vocal";

    protected final KGPlayer player;

    private final Set<String> enabledEffects = new HashSet<>();
    private int[] eqBands = new int[0];
    private int lowToneLevel;
    private int highToneLevel;
    private int outputGain;
    private float balanceTuning;
    private float balanceRange;
    private final float[] channelBalance = new float[3];
    private int roomIntensity;
    private final Map<Long, Integer> effectParams = new HashMap<>();
    private final Map<Integer, float[]> virtualChannels = new HashMap<>();
    private final float[] arRoomPosition = new float[3];
    private int arRoomSceneType;
    private final Map<Integer, ViperAREffect.SpeakElement> arSpeakers = new LinkedHashMap<>();
    private int virSurroundLevel;
    private int virSurroundRoomSize;
    private float[] virSurroundParams = new float[0];
    private final Map<String, float[]> virSurroundSounds = new LinkedHashMap<>();

    public PlaybackAdapter(KGPlayer player) {
        this.player = player;
    }

    public KGPlayer getPlayer() {
        return player;
    }

    private synchronized void setEffectEnabled(String effect, boolean enabled) {
        if (enabled) {
            enabledEffects.add(effect);
        } else {
            enabledEffects.remove(effect);
        }
    }

    public void setBalanceEnabled(boolean enabled) {
        setEffectEnabled(EFFECT_BALANCE, enabled);
    }

    public void setBassEnabled(boolean enabled) {
        setEffectEnabled(EFFECT_BASS, enabled);
    }

    public void setDynamicEnabled(boolean enabled) {
        setEffectEnabled(EFFECT_DYNAMIC, enabled);
    }

    public void setEraEnabled(boolean enabled) {
        setEffectEnabled(EFFECT_ERA, enabled);
    }

    public void setHeadsetEffectEnabled(boolean enabled) {
        setEffectEnabled(EFFECT_HEADSET, enabled);
    }

    public void setReverbEnabled(boolean enabled) {
        setEffectEnabled(EFFECT_REVERB, enabled);
    }

    public void setViperArRoomEnabled(boolean enabled) {
        setEffectEnabled(EFFECT_AR_ROOM, enabled);
    }

    public void setVirtualizerEnabled(boolean enabled) {
        setEffectEnabled(EFFECT_VIRTUALIZER, enabled);
    }

    public void setVocalEnabled(boolean enabled) {
        setEffectEnabled(EFFECT_VOCAL, enabled);
    }

    /** The equalizer's band levels, lowest band first. */
    public synchronized void setEqBands(int[] bands) {
        eqBands = bands == null ? new int[0] : bands.clone();
    }

    /** smooth asks the engine to glide to the level rather than jump. */
    public synchronized void setLowToneLevel(int level, boolean smooth) {
        lowToneLevel = level;
    }

    public synchronized void setHighToneLevel(int level, boolean smooth) {
        highToneLevel = level;
    }

    public synchronized void setOutputGain(int gain) {
        outputGain = gain;
    }

    public synchronized void setBalanceTuning(float tuning, float range) {
        balanceTuning = tuning;
        balanceRange = range;
    }

    public synchronized void setChannelBalance(float left, float right, float range) {
        channelBalance[0] = left;
        channelBalance[1] = right;
        channelBalance[2] = range;
    }

    /** Clears the room parameters that setRoomIntensity and setEffectParam set. */
    public synchronized void resetRoomParams() {
        roomIntensity = 0;
        effectParams.clear();
    }

    public synchronized void setRoomIntensity(int intensity) {
        roomIntensity = intensity;
    }

    /** Sets one numbered parameter of the effect engine; channel -1 means every channel. */
    public synchronized void setEffectParam(int param, int value, int channel) {
        effectParams.put(((long) param << 32) | (channel < 0 ? 0xFFFFFFFFL : channel), value);
    }

    /** Places virtual channel index at the given elevation and azimuth (degrees) with its gain. */
    public synchronized void setVirtualChannel(int index, int elevation, int azimuth, float gain) {
        virtualChannels.put(index, new float[]{elevation, azimuth, gain});
    }

    public synchronized void setArRoomScene(float x, float y, float z, int sceneType) {
        arRoomPosition[0] = x;
        arRoomPosition[1] = y;
        arRoomPosition[2] = z;
        arRoomSceneType = sceneType;
    }

    /** The AR room's speakers, serialized as ViperAREffect.bytesToSpeakElementList reads them. */
    public synchronized byte[] getArSpeakerData() {
        return ViperAREffect.speakElementsSerialize(new ArrayList<>(arSpeakers.values()));
    }

    /** Adds the speakers of ViperAREffect.speakerObjectsSerialize; a speaker replaces one of equal id. */
    public synchronized void addArSpeakers(byte[] data) {
        List<ViperAREffect.SpeakElement> list = ViperAREffect.bytesToSpeakElementList(data);
        if (list == null) {
            return;
        }
        for (ViperAREffect.SpeakElement element : list) {
            arSpeakers.put(element.id, element);
        }
    }

    public synchronized void removeArSpeakers(int[] ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            arSpeakers.remove(id);
        }
    }

    /**
     * The virtual-surround effect: its level and room size, its effect parameters when given, and
     * its sounds (path to x, y, z, gain); reset drops the sounds that were there.
     */
    public synchronized void setVirSurround(boolean reset, int level, int roomSize, String[] add,
            float[] effectParams, float[][] soundParams, String[] remove) {
        virSurroundLevel = level;
        virSurroundRoomSize = roomSize;
        if (effectParams != null) {
            virSurroundParams = effectParams;
        }
        if (reset) {
            virSurroundSounds.clear();
        }
        for (int i = 0; add != null && i < add.length; i++) {
            virSurroundSounds.put(add[i], soundParams != null && i < soundParams.length ? soundParams[i] : null);
        }
        for (int i = 0; remove != null && i < remove.length; i++) {
            virSurroundSounds.remove(remove[i]);
        }
    }

    /** The paths of the virtual-surround sounds that play now. */
    public synchronized Set<String> getVirSurroundSounds() {
        return new HashSet<>(virSurroundSounds.keySet());
    }
}
