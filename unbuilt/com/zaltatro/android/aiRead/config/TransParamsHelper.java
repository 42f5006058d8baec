package com.zaltatro.android.aiRead.config;

import com.zaltatro.android.aiRead.entity.AITransParams;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;

public class TransParamsHelper {
    public static AITransParams buildTransParams(KGAIOpusData ai) {
        int defaultVoice = VoiceConfig.defaultVoice;

        AITransParams params = new AITransParams();
        params.content = ai.getContent();

        // Speed and pitch are copied only when the item's type equals the configured default
        // voice; otherwise only content is set.
        if(ai.getType() != defaultVoice){
            return params;
        }
        params.spd = ai.getSpd();//语速
        params.pit = ai.getPit();//语调
        return params;
    }

    public static void applyDefaultParams(int defaultVoice, AITransParams params) {
        // Voice 0 gets 40/40/50. Any other value gets 5/5/5 plus the first configured voice id as
        // per.
        if (defaultVoice == 0) {
            params.spd = 40;
            params.pit = 40;
            params.vol = 50;
        } else {
            params.spd = 5;
            params.pit = 5;
            params.vol = 5;
            params.per = VoiceConfig.voiceIds[0];
        }
    }

    public static String getVoicePer(KGAIOpusData ai) {
        if (ai != null) {
            if (ai.getType() == VoiceConfig.defaultVoice){
                return ai.getPer();
            }
        }
        return new AITransParams().per;
    }
}
