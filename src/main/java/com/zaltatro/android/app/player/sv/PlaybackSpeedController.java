package com.zaltatro.android.app.player.sv;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Locale;

/**
 * The playing speed the user chose, as a fraction {num, den} of the normal speed (0.5x to 1.5x in
 * tenths: the speed panel's seek bar and the mini programs count it in steps 0 to 10), and the
 * part of the song played over and over (its range, {start, end} ms; equal bounds play it whole).
 * Each change goes to the playback service at once.
 */
public class PlaybackSpeedController {
    private static final int STEP_DEN = 10;
    private static final int MIN_STEP = 0;
    private static final int MAX_STEP = 10;
    /** The step of the normal speed (1.0x). */
    private static final int NORMAL_STEP = 5;

    private static final PlaybackSpeedController INSTANCE = new PlaybackSpeedController();

    private int[] fraction = {STEP_DEN, STEP_DEN};
    private int[] range = {0, 0};

    public static PlaybackSpeedController getInstance() {
        return INSTANCE;
    }

    // ---- steps and fractions

    /** The speed of a step: step 0 is 0.5x, 5 the normal speed, 10 is 1.5x (clamped to that). */
    public static int[] toSteps(int step) {
        int clamped = Math.max(MIN_STEP, Math.min(MAX_STEP, step));
        return new int[]{clamped + NORMAL_STEP, STEP_DEN};
    }

    /** The speed at a seek bar progress (its steps). */
    public static int[] progressToFraction(int progress) {
        return toSteps(progress);
    }

    /** The seek bar progress (step) of a speed; the normal step without a speed. */
    public static int fractionToProgress(int[] fraction) {
        if (!isValid(fraction)) {
            return NORMAL_STEP;
        }
        int step = Math.round(fraction[0] * (float) STEP_DEN / fraction[1]) - NORMAL_STEP;
        return Math.max(MIN_STEP, Math.min(MAX_STEP, step));
    }

    /** "1.2" for 1.2x, with the suffix after it when there is one. */
    public static String formatSpeed(float speed, String suffix) {
        String text = String.format(Locale.US, "%.1f", speed);
        return suffix == null ? text : text + suffix;
    }

    /** The speed panel's label: "1.2x", and nothing at the normal speed. */
    public static String getSpeedText(int[] fraction) {
        if (!isValid(fraction) || fraction[0] == fraction[1]) {
            return "";
        }
        return formatSpeed(toFloat(fraction), "x");
    }

    /** The speed as a share card says it: "1.2x" (with the suffix given instead of "x"). */
    public static String getShareSpeedText(int[] fraction, String suffix) {
        float speed = isValid(fraction) ? toFloat(fraction) : 1f;
        return formatSpeed(speed, suffix == null ? "x" : suffix);
    }

    private static boolean isValid(int[] fraction) {
        return fraction != null && fraction.length == 2 && fraction[1] > 0;
    }

    private static float toFloat(int[] fraction) {
        return fraction[0] / (float) fraction[1];
    }

    // ---- the speed in force

    public synchronized int[] getSpeedFraction() {
        return fraction.clone();
    }

    public int[] getCurrentSpeed() {
        return getSpeedFraction();
    }

    /** The speed and its normal counterpart as a pair: {num, den}, equal at the normal speed. */
    public int[] getSpeedAndPitch() {
        return getSpeedFraction();
    }

    public synchronized float getSpeed() {
        return toFloat(fraction);
    }

    /** Plays at the given speed; an invalid fraction changes nothing. */
    public void applySpeed(int[] speed) {
        if (!isValid(speed)) {
            return;
        }
        synchronized (this) {
            fraction = speed.clone();
        }
        PlaybackServiceUtil.setPlaySpeedRatio(speed[0], speed[1]);
    }

    /** Plays at the speed of a seek bar progress. */
    public void setSpeedProgress(int progress) {
        applySpeed(progressToFraction(progress));
    }

    /** Plays at the speed of a step (0.5x to 1.5x in tenths). */
    public void setSpeed(int step) {
        applySpeed(toSteps(step));
    }

    /** Plays at a speed saved from getSpeedAndPitch. */
    public void restore(int[] saved) {
        applySpeed(saved);
    }

    /** Back to the normal speed. */
    public void reset() {
        applySpeed(new int[]{STEP_DEN, STEP_DEN});
    }

    /** Hands the speed in force to the service again (after the player came back). */
    public void refresh() {
        applySpeed(getSpeedFraction());
    }

    /** Making a lyric needs the song at its own speed. */
    public void onLyricEditStart() {
        reset();
    }

    // ---- the repeated range

    public synchronized int[] getRange() {
        return range.clone();
    }

    /** Plays the part {start, end} (ms) over and over; an invalid range changes nothing. */
    public void setRange(int[] newRange) {
        if (newRange == null || newRange.length != 2) {
            return;
        }
        synchronized (this) {
            range = newRange.clone();
        }
        PlaybackServiceUtil.setPlayRange(newRange[0], newRange[1]);
    }

    /** Plays the whole song again. */
    public void resetRange() {
        setRange(new int[]{0, 0});
    }
}
