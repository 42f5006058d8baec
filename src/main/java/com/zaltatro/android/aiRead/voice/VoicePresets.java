package com.zaltatro.android.aiRead.voice;

import com.zaltatro.android.aiRead.config.VoiceConfig;

/**
 * The reading voices that the web reader offers, taken from the app's voice configuration: each
 * voice's synthesis id (personNames), the name shown for it (personLabels) and its avatar
 * (personIds, whose index 0 is the default avatar, so voice i has avatar i + 1).
 */
public class VoicePresets {
    public static final String[] personNames = VoiceConfig.voiceIds;
    public static final String[] personLabels = VoiceConfig.voiceLabels;
    public static final int[] personIds = VoiceConfig.voiceIcons;
}
