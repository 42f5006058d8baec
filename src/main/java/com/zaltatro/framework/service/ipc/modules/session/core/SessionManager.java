package com.zaltatro.framework.service.ipc.modules.session.core;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * The playback service's media session, through which the system (lock screen, headset, car)
 * sees and controls the playback: made on first use and released with the service.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private MediaSessionCompat session;

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized MediaSessionCompat getSession(Context context) {
        if (session == null) {
            session = new MediaSessionCompat(context, "PlaybackService");
            session.setActive(true);
        }
        return session;
    }

    public synchronized void release() {
        if (session != null) {
            session.setActive(false);
            session.release();
            session = null;
        }
    }
}
