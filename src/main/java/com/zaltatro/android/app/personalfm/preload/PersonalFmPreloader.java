package com.zaltatro.android.app.personalfm.preload;

import android.content.Context;

import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.mymusic.MyMusicHelper;

/** Keeps the "guess you like" page's list ready while personal FM plays, so it opens with it. */
public class PersonalFmPreloader {

    private static final PersonalFmPreloader INSTANCE = new PersonalFmPreloader();

    public static PersonalFmPreloader getInstance() {
        return INSTANCE;
    }

    public void preload(Context context) {
        if (MyMusicHelper.isPersonalFmPlaying()) {
            PersonalFmMiddlePage.getInstance().refresh();
        }
    }
}
