package com.zaltatro.framework.audioad.model.data;

import com.zaltatro.framework.audioad.entity.AudioKGMusicWrapper;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;

/** Fetches the ad to play before a song; null when there is none. */
public interface AdInfoParser {
    SimpleAudioAdInfo getAudioAdInfo(AudioKGMusicWrapper musicWrapper);
}
