package com.zaltatro.framework.service;

import android.os.Binder;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.ipc.remote.BinderProvider;

/**
 * Supplies the playback service's binder for "@2:@manual:PlaybackManager": the service is made and
 * set up (initPlayback, which registers it with PlaybackServiceUtil) on the first request, and the
 * same one is handed out after that. Any other key gives null.
 */
public class PlaybackBinderFactory implements BinderProvider {

    private static KugouPlaybackService service;

    @Override
    public Binder getBinder(String tag) {
        if (!"@2:@manual:PlaybackManager".equals(tag)) {
            return null;
        }
        synchronized (PlaybackBinderFactory.class) {
            if (service == null) {
                service = new KugouPlaybackService(KGCommonApplication.getContext());
                service.initPlayback();
            }
            return service;
        }
    }
}
