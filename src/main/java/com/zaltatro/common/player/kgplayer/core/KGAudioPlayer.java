package com.zaltatro.common.player.kgplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import com.zaltatro.common.player.kgplayer.KugouPlayer;
import android.media.PlaybackParams;

import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.effect.EffectPlayerController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The audio player with the effect engine's controls, on KGPlayer's MediaPlayer playback.
 * Volume, balance, mute, looping, speed and pitch act on the MediaPlayer; the other effect
 * settings (equalizer, reverb, surround ...) are kept per player and read back, as this build
 * has no native effect engine to hand them to.
 */
public class KGAudioPlayer extends KGPlayer implements EffectPlayerController, KGSystemPlayer, KugouPlayer {
    public static final int OK = 0;
    public static final int ERROR = -1;
    private static final int DEFAULT_SAMPLE_RATE = 44100;

    private boolean engineOn = true;
    private final List<String> sources = new ArrayList<>();
    private final int[] params = new int[16];
    private int[] equalizerBands;
    private float[] eqGainDb, eqBands;
    private int equalizerPreset = -1;
    private String preset;
    private float speed = 1f, tempo = 1f, pitch = 1f;
    private float reverb, reverbLevel, bass, treble, midGain, preGain, postGain, limiter, compressor;
    private float outputGain = 1f, stereoWidth;
    private final float[] channelGain = new float[8];
    private final float[] bandGain = new float[32];
    private boolean recording, denoise, visualizer, spatial, normalize, seekable = true;
    private boolean soundEffect, virtualizer, reverbOn, surround, loudness, distortion;
    private int rangeStart, rangeEnd, loopMode, effectType;
    private float[] gainRange, panRange, bandEq, advancedEq;
    private int[] groupParam, indexes;
    private byte[] buffer, pcm;
    private int leftPercent = 100, rightPercent = 100, balance;

    public KGAudioPlayer(Context context) {
        super(context);
    }

    /** Resets the player for a new source; keepEffects leaves the effect settings as they are. */
    public void reset(boolean keepEffects, int timeoutMs) {
        reset();
        if (!keepEffects) {
            resetEffects();
        }
    }

    // ---- engine and sources ----

    public boolean isEngineOn() { return engineOn; }

    public void setEngineOn(boolean on) { engineOn = on; }

    public void stopEngine() {
        engineOn = false;
        stop();
    }

    public int getStatus(int type) { return getStatus(); }

    public void setSource(String url, String headers, int index) {
        while (sources.size() <= index) {
            sources.add(null);
        }
        sources.set(index, url);
    }

    /** Plays path, or url when there is no path; list names the sources that indexes refer to. */
    public int openSources(String url, String path, String[] list) {
        sources.clear();
        if (list != null) {
            sources.addAll(Arrays.asList(list));
        }
        String source = path != null ? path : url;
        if (source == null) {
            return ERROR;
        }
        setDataSource(source);
        return OK;
    }

    public int openSourcesWithTag(String tag, String url, String track, String header) {
        return openSources(url, null, track == null ? null : new String[]{track});
    }

    public int getUrlIndex(String url) { return sources.indexOf(url); }

    public int getTrackIndex(String trackId) { return sources.indexOf(trackId); }

    public void setParam(int key, int value, int index) {
        if (key >= 0 && key < params.length) {
            params[key] = value;
        }
    }

    public int getChannelValue(int index) {
        return index >= 0 && index < params.length ? params[index] : 0;
    }

    public void setBuffer(int length, int mode, byte[] data) {
        buffer = data == null ? null : Arrays.copyOf(data, Math.max(0, Math.min(length, data.length)));
    }

    public int getBufferedPercent() { return getBufferPercent(); }

    @Override
    public boolean isSeekable() { return seekable && super.isSeekable(); }

    public void setSeekable(boolean seekable) { this.seekable = seekable; }

    public void setMuted(boolean muted) { setMute(muted); }

    public void setLoopMode(int mode) {
        loopMode = mode;
        setLooping(mode != 0);
    }

    public void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    public int getSampleRate() { return DEFAULT_SAMPLE_RATE; }

    public int getDecoderType() { return 0; }

    public int getEncoderType() { return 0; }

    public boolean isRecording() { return recording; }

    public void setRecording(boolean recording) { this.recording = recording; }

    public boolean isDenoising() { return denoise; }

    public void setDenoise(boolean denoise) { this.denoise = denoise; }

    public boolean isVisualizer() { return visualizer; }

    public void setVisualizer(boolean visualizer) { this.visualizer = visualizer; }

    // ---- speed and pitch, on the MediaPlayer ----

    @Override
    public int setSpeed(float speed) {
        if (speed <= 0) {
            return ERROR;
        }
        this.speed = speed;
        return applyParams();
    }

    public int setTempo(float tempo) {
        if (tempo <= 0) {
            return ERROR;
        }
        this.tempo = tempo;
        return applyParams();
    }

    public int setPitchShift(float semitones) {
        pitch = (float) Math.pow(2, semitones / 12.0);
        return applyParams();
    }

    @Override
    public void setPitch(float pitch) {
        if (pitch > 0) {
            this.pitch = pitch;
            applyParams();
        }
    }

    public float getSpeed() { return speed * tempo; }

    @Override
    public float getSpeedFactor() { return getSpeed(); }

    private LoudnessEnhancer volumeBoost;
    private boolean paramsPending;

    /** Raises the MediaPlayer's output through a LoudnessEnhancer on its audio session. */
    @Override
    public void setVolumeBoost(int dBEnergy) {
        MediaPlayer mp = getMediaPlayer();
        try {
            if (volumeBoost == null && mp != null && dBEnergy != 0) {
                volumeBoost = new LoudnessEnhancer(mp.getAudioSessionId());
            }
            if (volumeBoost != null) {
                volumeBoost.setTargetGain(dBEnergy * 100);
                volumeBoost.setEnabled(dBEnergy != 0);
            }
        } catch (RuntimeException e) {
            volumeBoost = null;
        }
    }

    private int applyParams() {
        MediaPlayer mp = getMediaPlayer();
        // Setting params on a paused player would start it, so they are applied while playing.
        if (mp == null || !isPlaying()) {
            paramsPending = true;
            return OK;
        }
        try {
            PlaybackParams p = mp.getPlaybackParams();
            mp.setPlaybackParams(p.setSpeed(speed * tempo).setPitch(pitch));
            paramsPending = false;
            return OK;
        } catch (RuntimeException e) {
            return ERROR;
        }
    }

    @Override
    public void start() {
        super.start();
        if (paramsPending || speed * tempo != 1f || pitch != 1f) {
            applyParams();
        }
    }

    // ---- channel volumes and balance, on the MediaPlayer ----

    @Override
    public void setLeftVolume(int percentage) {
        leftPercent = clamp(percentage, 0, 100);
        applyVolumes();
    }

    @Override
    public void setRightVolume(int percentage, boolean save) {
        rightPercent = clamp(percentage, 0, 100);
        applyVolumes();
    }

    @Override
    public void setVolumeBalance(int balance, boolean save) {
        this.balance = clamp(balance, -100, 100);
        applyVolumes();
    }

    @Override
    public void setBalance(int value) { setVolumeBalance(value, false); }

    public int setBalanceLevel(float level) {
        setVolumeBalance(Math.round(level * 100), false);
        return OK;
    }

    public int setPanning(float pan) {
        setVolumeBalance(Math.round(pan * 100), false);
        return OK;
    }

    public int setOutputGain(float gain) {
        if (gain < 0) {
            return ERROR;
        }
        outputGain = gain;
        applyVolumes();
        return OK;
    }

    public float getVolumeLevel() { return outputGain; }

    private void applyVolumes() {
        float left = leftPercent / 100f * (balance > 0 ? (100 - balance) / 100f : 1f);
        float right = rightPercent / 100f * (balance < 0 ? (100 + balance) / 100f : 1f);
        setStereoVolume(Math.min(1f, left * outputGain), Math.min(1f, right * outputGain));
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    // ---- effect settings, kept and read back ----

    @Override
    public void setEqualizerBands(int[] bands) { equalizerBands = bands == null ? null : bands.clone(); }

    public int[] getEqualizerBands() { return equalizerBands == null ? null : equalizerBands.clone(); }

    public void setEqBands(int bandCount, int channelCount, float[] gainDb, float[] bands) {
        eqGainDb = gainDb;
        eqBands = bands;
    }

    public int setEqualizerPreset(int presetIndex) {
        equalizerPreset = presetIndex;
        return OK;
    }

    public int setBandGain(int bandIndex, int channelIndex, int sampleIndex, float gain) {
        if (bandIndex < 0 || bandIndex >= bandGain.length) {
            return ERROR;
        }
        bandGain[bandIndex] = gain;
        return OK;
    }

    public int setChannelGain(int channelIndex, float gain) {
        if (channelIndex < 0 || channelIndex >= channelGain.length) {
            return ERROR;
        }
        channelGain[channelIndex] = gain;
        return OK;
    }

    public void setChannelParam(int index, float value) { setChannelGain(index, value); }

    public void setBandParam(int index, float freq, float gain, float q) { setBandGain(index, 0, 0, gain); }

    public int setReverb(float level) {
        reverb = level;
        reverbOn = level > 0;
        return OK;
    }

    public void setReverbLevel(float level) { reverbLevel = level; }

    public void setBass(float v) { bass = v; }

    public void setTreble(float v) { treble = v; }

    @Override
    public void setTreble(int value) { treble = value; }

    public void setMidGain(float v) { midGain = v; }

    public void setPreGain(float v) { preGain = v; }

    public void setPostGain(float v) { postGain = v; }

    public void setLimiter(float v) { limiter = v; }

    public void setCompressor(float v) { compressor = v; }

    public void setNormalize(boolean on) { normalize = on; }

    public void setGainRange(float min, float max, float step) { gainRange = new float[]{min, max, step}; }

    public void setPanRange(float min, float max) { panRange = new float[]{min, max}; }

    public boolean isSpatial() { return spatial; }

    public void setSpatial(boolean on) { spatial = on; }

    public int setStereoWidth(boolean enabled, float width, float depth) {
        stereoWidth = enabled ? width : 0f;
        return OK;
    }

    public void setBandEq(float freq, float gain, float q, int band) { bandEq = new float[]{freq, gain, q, band}; }

    public int setAdvancedEq(float p1, float p2, float p3, int p4, int p5, float p6) {
        advancedEq = new float[]{p1, p2, p3, p4, p5, p6};
        return OK;
    }

    public void setEffectType(int type) { effectType = type; }

    public void setGroupParam(int p1, int p2, int p3) { groupParam = new int[]{p1, p2, p3}; }

    public void applyIndexes(int[] values) { indexes = values; }

    public void resetEffects() {
        resetSoundEffect();
        equalizerBands = null;
        eqGainDb = eqBands = null;
        equalizerPreset = -1;
        Arrays.fill(bandGain, 0f);
        Arrays.fill(channelGain, 0f);
        reverb = reverbLevel = bass = treble = midGain = preGain = postGain = limiter = compressor = 0f;
        stereoWidth = 0f;
        spatial = normalize = false;
    }

    @Override
    public void setSoundEffect(boolean enabled) { soundEffect = enabled; }

    @Override
    public boolean isSoundEffectEnabled() { return soundEffect; }

    @Override
    public void setVirtualizer(boolean enabled) { virtualizer = enabled; }

    @Override
    public boolean isVirtualizerEnabled() { return virtualizer; }

    @Override
    public void setReverb(boolean enabled) { reverbOn = enabled; }

    @Override
    public boolean isReverbEnabled() { return reverbOn; }

    @Override
    public int setSurround(boolean enabled) {
        surround = enabled;
        return OK;
    }

    @Override
    public boolean isSurroundEnabled() { return surround; }

    private boolean flashLight, rtReMixer;
    private float surroundLevel, surroundScale, surroundGain, surroundDistance;
    /** Per surround channel: elevation and azimuth (degrees) and gain. */
    private final float[][] surroundChannels = new float[8][3];

    public void setFlashLightEnabled(boolean enabled) { flashLight = enabled; }

    public boolean isFlashLightEnabled() { return flashLight; }

    public void setRtReMixerEnabled(boolean enabled) { rtReMixer = enabled; }

    public boolean isRtReMixerEnabled() { return rtReMixer; }

    public void setSurroundLevel(float level) { surroundLevel = level; }

    public void setSurroundScale(float scale) { surroundScale = scale; }

    public void setSurroundGain(float gain) { surroundGain = gain; }

    public void setSurroundDistance(float distance) { surroundDistance = distance; }

    /** A channel outside 0..7 is ignored. */
    public void setSurroundChannel(int channel, int elevation, int azimuth, float gain) {
        if (channel >= 0 && channel < surroundChannels.length) {
            surroundChannels[channel][0] = elevation;
            surroundChannels[channel][1] = azimuth;
            surroundChannels[channel][2] = gain;
        }
    }

    @Override
    public boolean applyPreset(String preset) {
        if (preset == null || preset.isEmpty()) {
            return false;
        }
        this.preset = preset;
        soundEffect = true;
        return true;
    }

    @Override
    public void setLoudness(boolean enabled) { loudness = enabled; }

    @Override
    public boolean isLoudnessEnabled() { return loudness; }

    @Override
    public void setDistortion(boolean enabled) { distortion = enabled; }

    @Override
    public boolean isDistortionEnabled() { return distortion; }

    @Override
    public void resetSoundEffect() {
        soundEffect = virtualizer = reverbOn = surround = loudness = distortion = false;
        preset = null;
        speed = tempo = pitch = 1f;
        applyParams();
    }

    // ---- PCM analysis of data handed in ----

    public void setPcmData(byte[] data) { pcm = data; }

    public byte[] getRawBytes() { return pcm; }

    /** The 16-bit little-endian sample at index of the PCM data, 0 past its end. */
    public int getSampleValue(int index) {
        return sample(pcm, index);
    }

    /** The lowest and highest 16-bit sample of data. */
    public int[] analyzeBytes(byte[] data) {
        int min = 0, max = 0;
        for (int i = 0; data != null && i < data.length / 2; i++) {
            int s = sample(data, i);
            min = i == 0 ? s : Math.min(min, s);
            max = i == 0 ? s : Math.max(max, s);
        }
        return new int[]{min, max};
    }

    /** The mean magnitude of the PCM samples in size equal slices. */
    public int[] getSpectrum(int size) {
        int[] out = new int[Math.max(0, size)];
        int n = pcm == null ? 0 : pcm.length / 2;
        if (size <= 0 || n == 0) {
            return out;
        }
        for (int b = 0; b < size; b++) {
            int from = (int) ((long) n * b / size), to = (int) ((long) n * (b + 1) / size);
            long sum = 0;
            for (int i = from; i < to; i++) {
                sum += Math.abs(sample(pcm, i));
            }
            out[b] = to > from ? (int) (sum / (to - from)) : 0;
        }
        return out;
    }

    private static int sample(byte[] data, int index) {
        if (data == null || index < 0 || index * 2 + 1 >= data.length) {
            return 0;
        }
        return (short) ((data[index * 2] & 0xff) | (data[index * 2 + 1] << 8));
    }
}
