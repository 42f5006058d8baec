/*
 * Gives code in the Kma process static wrappers around the playback binder service that report IPC
 * errors instead of throwing them. playerHolder hands out the service through getService. When the
 * holder converts a binder, toService throws unless KGCommonApplication.isKmaProcess() is true,
 * then wraps the binder and registers a KmaRepresentative whose getName reports KmaMessenger's
 * activity class name. Each wrapper fetches the service and makes one remote call. On IpcException
 * or RemoteException it reports the exception and falls back to nothing, null, false, 0 or -1.
 * Which remote method a wrapper sends is set by its body, not by its name.
 */
package com.zaltatro.android.app.miniapp.engine.player;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.IpcServiceHolder;
import com.zaltatro.framework.service.ipc.peripheral.IpcException;
import com.zaltatro.common.exceptionreport.ExceptionReporter;

import java.util.List;

public class PlayerManager {

    /**
     * The holder is used raw, so createInterface returns a plain IInterface and toService supplies
     * the typed service.
     */
    private static IpcServiceHolder<MiniAppPlaybackService> playerHolder = new IpcServiceHolder("@2:@manual:MiniAppPlayerManager") {
        @Override
        public IInterface createInterface(IBinder iBinder) {
            return toService(iBinder);
        }

        public MiniAppPlaybackService toService(IBinder iBinder) {
            // Of the wrappers below, only isAvailable also catches RuntimeException; the others do
            // not catch this exception themselves.
            if (!KGCommonApplication.isKmaProcess()) {
                throw new RuntimeException("MiniAppPlaybackServiceUtil can only used in KmaProcess!");
            }

            // A null result skips registration and is returned as it is.
            MiniAppPlaybackService service = MiniAppPlaybackService.Stub.asInterface(iBinder);
            if (service != null) {
                try {
                    // On the service side in PlaybackStub, this is stored under this process's
                    // pid, and that pid's player is released when this binder dies.
                    service.registerBinder(new KmaRepresentative.Stub() {
                        @Override
                        public String getName() throws RemoteException {
                            // When the service calls this across processes, it runs on one of this
                            // process's binder threads.
                            return KmaMessenger.getInstance().getActivityClassName();
                        }
                    });
                } catch (RemoteException e) {
                    // A failed registration is only printed; the service is still returned and
                    // used without a representative.
                    e.printStackTrace();
                }
            }
            return service;
        }
    };

    /**
     * Unlike the wrappers, this passes IpcException on to the caller.
     */
    public static MiniAppPlaybackService getPlayer() throws IpcException {
        return playerHolder.getService();
    }

    public static void play() {
        try {
            // play sends clearQueue, which PlaybackStub serves with the player's pushPlayState.
            getPlayer().clearQueue();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    /** Starts the current song, or resumes it where it was paused. */
    public static void start() {
        try {
            getPlayer().start();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void pause() {
        try {
            // pause sends play, which PlaybackStub serves with the player's release.
            getPlayer().play();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void reset() {
        try {
            getPlayer().reset();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void stop() {
        try {
            getPlayer().stop();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void playList(List<KGSong> list, int pos, boolean move, boolean clear, boolean byUser, Initiator initiator) {
        try {
            getPlayer().playList(list, pos, move, clear, byUser, initiator);
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void playSongs(KGSong[] kgSongs, boolean startPlay, Initiator initiat) {
        try {
            getPlayer().playSongs(kgSongs, startPlay, initiat);
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void playNext() {
        try {
            // playNext sends pause, which reaches the player's pause.
            getPlayer().pause();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void playAt(int index) {
        try {
            getPlayer().skipTo(index);
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void seekTo(int from, int to) {
        try {
            // seekTo sends moveItem(from, to), and the service adds a fixed true as the third
            // argument.
            getPlayer().moveItem(from, to);
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static List<KGMusicWrapper> getPlaylist() {
        try {
            return getPlayer().getPlaylist();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
        // null is the failure result, so callers must check for it before using the list.
        return null;
    }

    public static void resume() {
        try {
            // resume sends next; likewise skipNext sends stop, playPrevious sends fastForward and
            // clearQueue sends rewind.
            getPlayer().next();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void skipPrevious() {
        try {
            getPlayer().previous();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void skipNext() {
        try {
            getPlayer().stop();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void playPrevious() {
        try {
            getPlayer().fastForward();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void clearQueue() {
        try {
            getPlayer().rewind();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void setMode(int mode) {
        try {
            getPlayer().setRepeatMode(mode);
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void setListener(PlaybackCallback l) {
        try {
            getPlayer().registerCallback(l);
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static int getState() {
        try {
            return getPlayer().getState();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
        // A failure returns 0, the same value a real state of 0 would give, so the two look alike
        // to the caller.
        return 0;
    }

    public static long getPosition() {
        try {
            return getPlayer().getPosition();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
        return 0;
    }

    public static int getDuration() {
        try {
            return getPlayer().getDuration();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
        return 0;
    }

    public static int getProgress() {
        try {
            // getProgress returns the service's audio session id, or 0 on failure.
            return getPlayer().getAudioSessionId();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
        return 0;
    }

    public static void setVolume(int value) {
        try {
            // setVolume passes its value unchanged as the shuffle mode.
            getPlayer().setShuffleMode(value);
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static void setSource(String value) {
        try {
            getPlayer().setPath(value);
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static boolean isPlaying() {
        try {
            return getPlayer().isPlaying();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
        return false;
    }

    public static void setLooping(boolean looping) {
        try {
            // looping becomes setMute's flag, which PlaybackStub hands to the player's
            // setBackTraceEnabled.
            getPlayer().setMute(looping);
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
    }

    public static boolean isAvailable(int i) throws RemoteException {
        try {
            return getPlayer().isPlayable(i);
        } catch (IpcException | RemoteException | RuntimeException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
        return false;
    }

    public static boolean isCached(int i) throws RemoteException {
        try {
            // The service answers with the player's isEqualizerPresetSet for this index.
            return getPlayer().hasIndex(i);
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
        return false;
    }

    public static int getErrorCode() throws RemoteException {
        try {
            return getPlayer().getQueueSize();
        } catch (IpcException | RemoteException doNothing) {
            ExceptionReporter.getInstance().report(doNothing);
        }
        // The failure value here is -1 rather than 0. A success returns the player's
        // getEqualizerPreset result.
        return -1;
    }
}
