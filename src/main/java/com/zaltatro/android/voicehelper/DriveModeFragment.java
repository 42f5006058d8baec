package com.zaltatro.android.voicehelper;

/** Marks a page on which the voice assistant is not offered (VoiceDialogManager checks for it). */
public interface DriveModeFragment {
}
