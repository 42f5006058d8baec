package com.zaltatro.android.audioidentify;

/** The hum tab of the song recognition screen: it recognizes the song that the user hums. */
public class AudioIdentifyHengFragment extends IdentifyTabPage {
    @Override
    protected int getRecordType() {
        return 1;
    }

    @Override
    protected String getIdleText() {
        return "点击按钮，哼唱一段旋律";
    }
}
