package com.zaltatro.android.app.msgchat;

import java.util.ArrayList;
import java.util.Arrays;

/** The quick replies that a chat offers under a segue invite (a song to sing on from). */
public class MeetTipFactory {

    private static final String[] SEGUE_TIPS = {"好呀，我来接唱", "这首歌我很喜欢", "下次一起唱吧"};

    public static ArrayList<String> createSegueTips() {
        return new ArrayList<>(Arrays.asList(SEGUE_TIPS));
    }
}
