package com.zaltatro.framework.musichunter;

import android.text.TextUtils;

import com.zaltatro.common.utils.Md5Utils;

import java.io.File;

/**
 * The song recognition screen's hold on the recognizer (MusicHunterRecognizer): it starts and
 * stops the recognition of a tab's kind (0 listen, 1 hum, 2 long listen), or of a recording's
 * file, and keeps the screen's settings of it: whether the microphone stays on between
 * recognitions (keepRecording), whether the whole recording is kept (fullRecord), whether a
 * recording is wanted now (recording), the recognition mode and its pause, and the long
 * recognition's lengths. The recognizer reports to the screen (a RecognizeCallback).
 */
public class MusicHunter {
    private final MusicHunterRecognizer recognizer;

    private int mode;
    private int recordType;
    private boolean paused;
    private boolean recordActive;
    private boolean fullRecord;
    private boolean keepRecording;
    private int segmentSeconds;
    private int stepSeconds;
    private int totalSeconds;

    public MusicHunter(RecognizeCallback callback) {
        recognizer = new MusicHunterRecognizer(callback);
    }

    /** Starts recognizing with the microphone, the kind of the tab tabIndex. */
    public void startHunter(int tabIndex) {
        recordType = tabIndex;
        paused = false;
        recognizer.setAutoMode(keepRecording);
        recognizer.startRecording(tabIndex);
    }

    /** Starts the microphone ahead of a recognition (it records until a recognition starts). */
    public void startRecord() {
        recognizer.autoStartRecording(recordType);
    }

    /** Recognizes the recording in the file recordFile. */
    public void startWithRecord(String recordFile) {
        recognizer.startWithRecord(recordFile);
    }

    /** Ends the recognition; what was recorded is still recognized. */
    public void stopHunter() {
        recognizer.stop();
    }

    /** Cancels the recognition. */
    public void stopIdentify() {
        recognizer.cancel(true);
    }

    /** Forgets the screen's recording state: no recording is wanted, nothing is paused. */
    public void reset() {
        recordActive = false;
        paused = false;
    }

    public void release() {
        recognizer.stopEngineIfRunning();
        recognizer.release();
    }

    /** The id of the recognition run now (or last). */
    public String getHunterId() {
        return recognizer.getUniqueId();
    }

    /** The name of the recording's file, "" without one. */
    public String getRecordName() {
        String path = recognizer.getRecordPath();
        return TextUtils.isEmpty(path) ? "" : new File(path).getName();
    }

    /** The MD5 of the recording's file, "" without one. */
    public String getRecordHash() {
        String path = recognizer.getRecordPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return "";
        }
        String hash = Md5Utils.getFileMd5(new File(path));
        return hash == null ? "" : hash;
    }

    public boolean isRecording() {
        return recognizer.isRecording();
    }

    /** The microphone runs. */
    public boolean isRunning() {
        return recognizer.isEngineRunning();
    }

    public boolean isRecordActive() {
        return recordActive;
    }

    public void setRecording(boolean recording) {
        this.recordActive = recording;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setFullRecord(boolean fullRecord) {
        this.fullRecord = fullRecord;
    }

    public boolean isFullRecord() {
        return fullRecord;
    }

    /** The microphone stays on between recognitions (the recognizer's auto mode). */
    public void setKeepRecording(boolean keepRecording) {
        this.keepRecording = keepRecording;
        recognizer.setAutoMode(keepRecording);
    }

    public void setSegmentSeconds(int segmentSeconds) {
        this.segmentSeconds = segmentSeconds;
    }

    public void setStepSeconds(int stepSeconds) {
        this.stepSeconds = stepSeconds;
    }

    /** The long recognition's length in all; a running microphone takes it as its limit. */
    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
        if (recognizer.isEngineRunning()) {
            recognizer.setMaxSlices(totalSeconds);
        }
    }
}
