package com.zaltatro.framework.audioad.model.data;

import com.zaltatro.framework.audioad.entity.AudioKGMusicWrapper;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.audioad.model.data.protocol.kugou.KugouAudioAdProvider;

/** The ad source that the audio-ad delegate uses: the app's own ad server's provider. */
public class AdInfoParserImpl implements AdInfoParser {
    private final AdInfoParser provider = new KugouAudioAdProvider();

    @Override
    public SimpleAudioAdInfo getAudioAdInfo(AudioKGMusicWrapper musicWrapper) {
        return musicWrapper == null ? null : provider.getAudioAdInfo(musicWrapper);
    }
}
