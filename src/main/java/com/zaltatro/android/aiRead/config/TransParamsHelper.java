/*
 * Builds and fills text-to-speech parameter objects from a playback item, using the shared
 * VoiceConfig.defaultVoice to decide what applies. Speed and pitch are copied only when the item's
 * type equals that default, and getVoicePer takes the voice from the item only in that same case.
 */
package com.zaltatro.android.aiRead.config;

import com.zaltatro.android.aiRead.entity.AITransParams;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;

public class TransParamsHelper {
    public static AITransParams buildTransParams(KGAIOpusData ai) {
        int defaultVoice = VoiceConfig.defaultVoice;

        AITransParams params = new AITransParams();
        params.text = ai.getContent();

        // Items of another type keep only the text, and speed and pitch stay at the values a new
        // AITransParams starts with.
        if(ai.getType() != defaultVoice){
            return params;
        }
        params.speedLevel = ai.getSpd();//语速
        params.pitch = ai.getPit();//语调
        return params;
    }

    public static void applyDefaultParams(int defaultVoice, AITransParams params) {
        // Voice 0 gets 40/40/50. Any other value gets 5/5/5 plus the first configured voice id as
        // voice name.
        if (defaultVoice == 0) {
            params.speedLevel = 40;
            params.pitch = 40;
            params.volume = 50;
        } else {
            params.speedLevel = 5;
            params.pitch = 5;
            params.volume = 5;
            params.voiceName = VoiceConfig.voiceIds[0];
        }
    }

    public static String getVoicePer(KGAIOpusData ai) {
        if (ai != null) {
            if (ai.getType() == VoiceConfig.defaultVoice){
                return ai.getPer();
            }
        }
        // A null item or a non-default type falls back to the voice name that a new AITransParams
        // starts with.
        return new AITransParams().voiceName;
    }
}
