package com.zaltatro.framework.service.ipc.core;

import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zaltatro.framework.service.IPlaybackService;
import com.zaltatro.framework.service.ipc.remote.IpcClient;

/**
 * The Android ends of the link between the fore and the support process (see ServiceRouter): each
 * process runs an AdhesiveService that the other binds, and an AdhesiveProvider that it reaches by
 * authority.
 */
public class RemoteConnector {

    public static final String PLAYBACK_KEY = "@2:@manual:PlaybackManager";

    /**
     * A process's end of the link. Bound, it hands out the binder through which the other process
     * calls this process's numbered services; started, it hands the command intents of the
     * notification and the widgets (togglepause, next, .from.noti ...) to the playback service.
     */
    public abstract static class AdhesiveService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return IpcClient.newBinder();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (intent != null && intent.getAction() != null) {
                IBinder binder = IpcHelper.getService(PLAYBACK_KEY);
                IInterface local = binder == null ? null
                        : binder.queryLocalInterface(IPlaybackService.class.getName());
                IPlaybackService playback = local instanceof IPlaybackService ? (IPlaybackService) local
                        : binder instanceof IPlaybackService ? (IPlaybackService) binder : null;
                if (playback != null) {
                    try {
                        playback.dispatchCommand(intent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            return START_STICKY;
        }
    }

    /** A process's provider, reached by authority only so that the other process can wake it. */
    public abstract static class AdhesiveProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }
    }
}
