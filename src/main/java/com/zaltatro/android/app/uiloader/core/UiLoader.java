package com.zaltatro.android.app.uiloader.core;

import com.bumptech.glide.Glide;
import com.zaltatro.common.app.KGCommonApplication;

/** The app-wide image loading of the pages, handed on to Glide's application requests. */
public class UiLoader {

    /** Lets image requests paused while a list scrolled go on. */
    public static void resume() {
        Glide.with(KGCommonApplication.getContext()).resumeRequests();
    }
}
