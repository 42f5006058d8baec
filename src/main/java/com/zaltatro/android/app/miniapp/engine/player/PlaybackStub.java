/*
 * Serves the mini-app playback binder calls by keeping one MiniAppPlayerManager per calling
 * process and forwarding each call to the player of the process that made it. The two maps are
 * static, so every instance shares them, and getPlayer and getRepresentative let other code look
 * them up by pid. registerBinder stores the caller's KmaRepresentative and links to that binder's
 * death. When that process dies, its representative is removed, and its player is removed and
 * released.
 */
package com.zaltatro.android.app.miniapp.engine.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlaybackStub extends MiniAppPlaybackService.Stub {
    /**
     * Keyed by the caller's pid. The concurrent map lets binder threads read without a lock, while
     * creation in currentPlayer takes one.
     */
    private static final Map<Integer, MiniAppPlayerManager> players = new ConcurrentHashMap<>();
    /**
     * A second registerBinder from the same pid replaces the stored representative.
     */
    private static final Map<Integer, KmaRepresentative> representatives = new ConcurrentHashMap<>();

    /**
     * Returns null for a pid that has not called in yet, or whose player was released when that
     * process died.
     */
    public static MiniAppPlayerManager getPlayer(int pid) {
        return players.get(pid);
    }

    public static KmaRepresentative getRepresentative(int pid) {
        return representatives.get(pid);
    }

    // Each calling process gets its own player, created on first use.
    private MiniAppPlayerManager currentPlayer() {
        // This names the remote process only while an incoming transaction is being handled;
        // outside one it returns this process's own pid.
        int pid = Binder.getCallingPid();
        MiniAppPlayerManager player = players.get(pid);
        if (player == null) {
            synchronized (players) {
                // Checked again under the lock so that two binder threads from the same pid, both
                // seeing null above, create only one player: the second thread finds the first
                // one's entry here.
                player = players.get(pid);
                if (player == null) {
                    player = new MiniAppPlayerManager(pid);
                    players.put(pid, player);
                    DebugLog.log("MiniAppPlaybackService", "create new player[" + player + "] for pid " +
                            pid + ", current count: " + players.size());
                }
            }
        }

        return player;
    }

    @Override
    public void registerBinder(final IBinder binder) throws RemoteException {
        final int pid = Binder.getCallingPid();

        // For a binder from another process this is a Proxy2, so later getName calls on the stored
        // representative reach back into that process.
        KmaRepresentative representative = KmaRepresentative.Stub.asInterface(binder);
        representatives.put(pid, representative);

        // If the caller has already died, linkToDeath throws RemoteException out of
        // registerBinder.
        binder.linkToDeath(new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                binder.unlinkToDeath(this, 0);

                // Uses the pid captured at registration, since this callback does not run inside
                // the dead process's transaction.
                representatives.remove(pid);

                // release player
                MiniAppPlayerManager player = players.remove(pid);
                DebugLog.log("MiniAppPlaybackService", "release player[" + player + "] for died pid " +
                        pid + ", current count: " + players.size());
                // The player is null when the process never made a playback call. It is also null
                // when a second death link, from a repeated registration, runs after the first has
                // already removed the player.
                if (player != null) {
                    player.release();
                }
            }
        }, 0);
    }

    @Override
    public void clearQueue() throws RemoteException {
        // Binder methods here do not always call the same-named player method: clearQueue calls
        // pushPlayState, play calls release, reset calls pauseWithTrace and start calls play.
        currentPlayer().pushPlayState();
    }

    @Override
    public void play() throws RemoteException {
        currentPlayer().release();
    }

    @Override
    public void reset() throws RemoteException {
        currentPlayer().pauseWithTrace();
    }

    @Override
    public void setMute(boolean mute) throws RemoteException {
        currentPlayer().setBackTraceEnabled(mute);
    }

    @Override
    public void playList(List<KGSong> list, int index, boolean isLoadPrivilege, boolean start, boolean highPriority, Initiator initiator) throws RemoteException {
        currentPlayer().openSongs(list, index, isLoadPrivilege, start, highPriority, initiator);
    }

    @Override
    public void playSongs(KGSong[] songs, boolean highPriority, Initiator initiator) throws RemoteException {
        currentPlayer().openSongArray(songs, highPriority, initiator);
    }

    @Override
    public void pause() throws RemoteException {
        currentPlayer().pause();
    }

    @Override
    public void skipTo(int i) throws RemoteException {
        currentPlayer().skipTo(i);
    }

    @Override
    public void moveItem(int startPosition, int beforeInsertPosition) throws RemoteException {
        // The third argument is always true for calls arriving through this service.
        currentPlayer().moveItem(startPosition, beforeInsertPosition, true);
    }

    @Override
    public List<KGMusicWrapper> getPlaylist() throws RemoteException {
        return currentPlayer().getQueue();
    }

    @Override
    public void next() throws RemoteException {
        currentPlayer().next();
    }

    @Override
    public void previous() throws RemoteException {
        currentPlayer().previous();
    }

    @Override
    public void stop() throws RemoteException {
        currentPlayer().stop();
    }

    @Override
    public void fastForward() throws RemoteException {
        currentPlayer().fastForward();
    }

    @Override
    public void rewind() throws RemoteException {
        currentPlayer().rewind();
    }

    @Override
    public void setRepeatMode(int i) throws RemoteException {
        currentPlayer().setRepeatMode(i);
    }

    @Override
    public void registerCallback(PlaybackCallback playbackCallback) throws RemoteException {
        currentPlayer().setCallback(playbackCallback);
    }

    @Override
    public int getState() throws RemoteException {
        return currentPlayer().getPlayStatus();
    }

    @Override
    public long getPosition() throws RemoteException {
        return currentPlayer().getCurrentPosition();
    }

    @Override
    public int getDuration() throws RemoteException {
        return currentPlayer().getDuration();
    }

    @Override
    public int getAudioSessionId() throws RemoteException {
        return currentPlayer().getAudioSessionId();
    }

    @Override
    public void setShuffleMode(int value) throws RemoteException {
        currentPlayer().setShuffleMode(value);
    }

    @Override
    public void setPath(String audioPath) throws RemoteException {
        currentPlayer().setTraceTag(audioPath);
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        return currentPlayer().isPlaying();
    }

    @Override
    public boolean isPlayable(int i) throws RemoteException {
        // isPlayable, hasIndex and getQueueSize are answered by isEqualizerEnabled,
        // isEqualizerPresetSet and getEqualizerPreset. The first two pass the index through
        // unchanged.
        return currentPlayer().isEqualizerEnabled(i);
    }

    @Override
    public boolean hasIndex(int i) throws RemoteException {
        return currentPlayer().isEqualizerPresetSet(i);
    }

    @Override
    public int getQueueSize() throws RemoteException {
        return currentPlayer().getEqualizerPreset();
    }

    @Override
    public void start() throws RemoteException {
        currentPlayer().play();
    }
}
