package com.zaltatro.android.audioidentify;

/** The listen tab of the song recognition screen: it recognizes the song that plays around. */
public class AudioIdentifyTingFragment extends IdentifyTabPage {
    @Override
    protected int getRecordType() {
        return 0;
    }

    @Override
    protected String getIdleText() {
        return "点击按钮，识别周围播放的歌曲";
    }
}
