package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.RemoteException;
import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerEvents;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.base.ILyricPositionCallback;
import com.zaltatro.common.player.base.ISessionListener;
import com.zaltatro.common.player.manager.KGLyricPositionEntity;
import com.zaltatro.common.player.syncplayer.SyncPlayer;
import com.zaltatro.common.service.ServiceExceptionHandler;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.player.PhoneAndHeadsetListener;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.FmPlaybackCallback;
import com.zaltatro.framework.service.helper.ClientHelper;
import com.zaltatro.framework.service.notification.MiniLyricReceiver;
import com.zaltatro.framework.service.helper.PlaybackListener;
import com.zaltatro.framework.service.ipc.peripheral.lyric.LyricOffsetIpc;
import com.zaltatro.framework.service.ipc.peripheral.player.base.PlayerIpcState;
import com.zaltatro.framework.service.ktv.KtvPlayManager;
import com.zaltatro.framework.service.ktv.KtvRecordManager;
import com.zaltatro.framework.service.netplay.NetPlayManager;
import com.zaltatro.ktv.framework.service.KtvErrorListener;
import com.zaltatro.ktv.framework.service.KtvInfoListener;
import com.zaltatro.ktv.framework.service.KtvPreparedListener;

/**
 * 酷狗音乐播放服务。
 */
public class KugouPlaybackService extends IKugouPlaybackService.PlaybackServiceStub {

    private ListenNetStateReceiver netStateReceiver = null;
    private PhoneAndHeadsetListener player = null;
    private ClientHelper clientHelper = null;
    private PlaybackListener playbackListener = null;
    private KuqunPlayer kuqunPlayer = null;
    private HandlerThread handlerThread;
    public KugouPlaybackService.PlaybackHandler playbackHandler;
    private PlayerManager playbackController;
    private MiniLyricReceiver deskLyric;
    private final int maxQueueSize;
    public final int ktvSeekType;
    private Context context;
    // 广播接受者们
    private final CommandReceiver commandReceiver;
    private final SdCardReceiver sdCardReceiver;
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(new ScreenStateListener());
    /**
     * 歌词位置回调，[0] 为其他进程，[1] 为本进程
     */
    private ILyricPositionCallback[] lyricCallbacks;

    public final int delayedMessageWhat;
    /**
     * These flags are read from several threads, so they are volatile.
     */
    private volatile boolean isPreparing;
    private volatile boolean isBinding;
    private boolean isKuqunPlayerInited;
    public final int bpmMessageWhat;
    private volatile boolean useKuqunLyric;
    private long lastPositionMs;
    private final KuqunPlayerEvents.Callback kuqunCallback;
    private final PlayStateListener playStateListener;
    private final FmPlaybackCallback fmCallback;

    private void notifyChange(String action) {
        if (DebugLog.isDebug) {
            DebugLog.d("KugouPlaybackService", action);
        }

        // The main broadcast goes first. The mini-lyric refresh follows only for the listed
        // metadata, play-state and buffering actions.
        sendPlaybackBroadcast(action);
        if ("com.zaltatro.android.music.metachanged".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.auto_change_lyr".equals(action)
                || "com.zaltatro.android.music.playmodechanged".equals(action)
                || "com.zaltatro.android.music.playstatechanged".equals(action)
                || "com.zaltatro.android.music.playbackend".equals(action)
                || "com.zaltatro.android.music.startbuffer".equals(action)
                || "com.zaltatro.android.play_buffering".equals(action)
                || "com.zaltatro.android.buffering_resume_play".equals(action)
                || "com.zaltatro.android.music.changeto_stopstate".equals(action)) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.refresh_minilyric"));
        }
    }

    private void sendPlaybackBroadcast(String action) {
        Intent intent = new Intent(action);
        // The song id is sent as a boxed Long, so receivers must read it as a long extra.
        intent.putExtra("id", Long.valueOf(getPlaybackManager().getSongId()));
        intent.putExtra("display", getPlaybackManager().getDisplayName());
        intent.putExtra("artist", getPlaybackManager().getArtistName());
        intent.putExtra("album", getPlaybackManager().getAlbumName());
        intent.putExtra("track", getPlaybackManager().getTrackName());
        // Hash, MIME type, duration and mixId are added only for auto_change_lyr, and only when a
        // current wrapper exists.
        if ("com.zaltatro.android.music.musicservicecommand.auto_change_lyr".equals(action) && getPlaybackManager().getCurrentWrapper() != null) {
            intent.putExtra("hashValue", getPlaybackManager().getHashValue());
            intent.putExtra("mineType", getPlaybackManager().getMimeType());
            intent.putExtra("netReturnDuration", getPlaybackManager().getNetReturnDuration());
            intent.putExtra("mixId", getPlaybackManager().getMixId());
        }

        if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
            // For changeto_stopstate with no current wrapper, the hash extra is an empty string
            // rather than absent. The extension name is always added.
            if (getPlaybackManager().getCurrentWrapper() != null) {
                intent.putExtra("currentplayhashvalue", getPlaybackManager().getHashValue());
            } else {
                intent.putExtra("currentplayhashvalue", "");
            }
            intent.putExtra("currentplayextname", getPlaybackManager().getExtName());
        }
        if ("com.zaltatro.android.play_buffering".equals(action) || "com.zaltatro.android.music.startbuffer"
                .equals(action)) {
            // The quality bar position is attached only to the two buffering actions.
            intent.putExtra("QualityBarPosition", getPlaybackManager().getQualityBarPosition());
        }
        BroadcastHelper.sendBroadcast(intent);
    }

    private void showDeskLyricView() {
        // The field is read once into a local, so the null check and the call see the same object
        // even if the field is cleared meanwhile.
        MiniLyricReceiver deskLyric = this.deskLyric;
        if (deskLyric != null) {
            deskLyric.show();
        }
    }

    private void hideDeskLyricView() {
        MiniLyricReceiver deskLyric = this.deskLyric;
        if (deskLyric != null) {
            deskLyric.hide();
        }
    }

    private void setFloatVisible(boolean visible) {
        MiniLyricReceiver deskLyric = this.deskLyric;
        if (deskLyric != null) {
            deskLyric.setVisible(visible);
        }
    }

    /**
     * This is static; it clears KuqunPlayer state without touching any field of this instance.
     */
    private static void clearKuqunPlayer() {
        KuqunPlayer.clear();
    }

    private void updateKGLyricState() {
        // Kuqun lyrics are used only while both isPreparing and isBinding are true.
        boolean useKuqun = isPreparing && isBinding;
        // The change is sent only when the combined flag flips, so repeated calls with the same
        // state are silent.
        if (useKuqunLyric != useKuqun) {
            useKuqunLyric = useKuqun;
            // State changes from here always carry offset 0. Only setLyricCallback sends a
            // computed offset.
            sendKGLyricChange(0, useKuqunLyric);
        }
    }

    private void sendKGLyricChange(long lyricOffset, boolean useKuqunLyric) {
        if (DebugLog.isDebug) {
            DebugLog.d("KugouPlaybackService_KGLyric", "sendKGLyricChange: lyricOffset: " + lyricOffset + ", useKuqunLyric: " + useKuqunLyric);
        }

        KGLyricPositionEntity entity = new KGLyricPositionEntity();
        entity.setUseKuqunLyric(useKuqunLyric ? 1 : 0);
        entity.setLyricOffset(lyricOffset);
        if (DebugLog.isDebug) {
            DebugLog.d("KugouPlaybackService_KGLyric", "sendKGLyricChange: " + entity.toString());
        }

        // Each slot has its own try block, so a RemoteException from one callback still lets the
        // other one run. Only RemoteException is caught; other exceptions propagate to the caller.
        try {
            // lyricCallbacks must hold at least two slots before this runs. An empty slot is
            // skipped.
            if (lyricCallbacks[0] != null) {
                lyricCallbacks[0].onLyricPositionChanged(entity);
            }
        } catch (RemoteException e) {
            if (DebugLog.isDebug) {
                DebugLog.d("KugouPlaybackService_KGLyric", "sendKGLyricChange: [0] RE: " + e.getMessage());
            }

            DebugLog.printException(e);
        }

        try {
            if (lyricCallbacks[1] != null) {
                lyricCallbacks[1].onLyricPositionChanged(entity);
            }
        } catch (RemoteException e) {
            if (DebugLog.isDebug) {
                DebugLog.d("KugouPlaybackService_KGLyric", "sendKGLyricChange: [1] RE: " + e.getMessage());
            }

            DebugLog.printException(e);
        }
    }

    // 播放控制
    @Override
    public boolean isCurrentPaid() throws RemoteException {
        try {
            // With no current wrapper, this reports not paid instead of failing.
            KGMusicWrapper wrapper = (KGMusicWrapper) this.getPlaybackManager().getCurrentWrapper();
            if (wrapper == null) {
                return false;
            }
            return PurchaseUtils.isPaid(wrapper.getFeeParam());
        } catch (Exception exception) {
            // Failures are handed to ServiceExceptionHandler and read as not paid. Getters in this
            // class likewise fall back to "", 0, false or null.
            ServiceExceptionHandler.handle(exception);
            return false;
        }
    }

    @Override
    public void downloadCurrent() throws RemoteException {
        try {
            // Download runs only when the IPC state is 0. In any other state, or with no current
            // wrapper, the call does nothing.
            if (PlayerIpcState.getState() == 0) {
                KGMusicWrapper wrapper = (KGMusicWrapper) this.getPlaybackManager().getCurrentWrapper();
                if (wrapper != null) {
                    NetPlayManager.getInstance(this.context).downloadAndResume(wrapper, wrapper.getExtraParam());
                }
            }
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setPlaybackEnabled(boolean enabled) throws RemoteException {
        try {
            this.getPlaybackManager().setPlaybackEnabled(enabled);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void playIndex(int index) throws RemoteException {
        try {
            this.getPlaybackManager().playIndex(index);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void openByIndex(int index, boolean play) throws RemoteException {
        try {
            this.getPlaybackManager().openByIndex(index, play);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        try {
            return this.getPlaybackManager().isPlaying();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure reads as not playing, which is the same answer as a real stop.
            return false;
        }
    }

    @Override
    public boolean isListenPartMode() throws RemoteException {
        try {
            return this.getPlaybackManager().isListenPartMode();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public MusicTransParamEnenty getTransParam() throws RemoteException {
        try {
            return this.getPlaybackManager().getTransParam();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public HashOffset getHashOffset() throws RemoteException {
        try {
            return this.getPlaybackManager().getHashOffset();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public void stopWithState(int term) throws RemoteException {
        try {
            this.getPlaybackManager().stop(term);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void pauseFrom(int pauseReason) throws RemoteException {
        // 当前模式是否在听歌房
        try {
            // A pause with reason 64 is ignored while party mode is active. Playback continues and
            // notifyPaused is not sent.
            if (pauseReason == 64 && this.isPartyMode()) {
                DebugLog.forceLog("KugouPlaybackService", "pause ignore, from:" + pauseReason + " isparty:" + this.isPartyMode());
                return;
            }
            // For reason 10, the listener's resume-after-focus state is cleared before pausing.
            // Other reasons leave it in place.
            if (pauseReason == 10 && this.player != null) {
                player.clearResumeAfterFocus();
            }
            this.getPlaybackManager().pause(pauseReason);
            // Listeners are notified only after the manager has paused. If pause throws, no
            // notification is sent.
            this.notifyPaused();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void pauseInstantly() throws RemoteException {
        try {
            this.getPlaybackManager().pauseInstantly(true);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void playFromIndex(int index) throws RemoteException {
        try {
            // Sync is turned off before a normal indexed play, so that play is not tied to the
            // sync player.
            this.getSyncPlayer().setSyncEnabled(false);
            this.getPlaybackManager().playFromIndex(index, true);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void playPreviousFromParty(int term) throws RemoteException {
        try {
            // partyFlag is set before the call so PlayerManager sees it while switching. partyEhc
            // is set only after a successful switch, to 1 for previous and 2 for next. If the
            // switch throws, partyFlag stays 1 and partyEhc is not updated.
            PlayerManager.partyFlag = 1;
            // The previous track starts with sync enabled, while playNextFromParty disables it.
            this.getSyncPlayer().setSyncEnabled(true);
            this.getPlaybackManager().playPrevious(term);
            PlayerManager.partyEhc = 1;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void playNextFromParty(int reason) throws RemoteException {
        try {
            PlayerManager.partyFlag = 1;
            this.getSyncPlayer().setSyncEnabled(false);
            this.getPlaybackManager().playNext(reason);
            PlayerManager.partyEhc = 2;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public String getTrackName() throws RemoteException {
        try {
            return this.getPlaybackManager().getTrackName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure yields an empty name rather than null.
            return "";
        }
    }

    @Override
    public String getAlbumName() throws RemoteException {
        try {
            return this.getPlaybackManager().getAlbumName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public String getFilePath() throws RemoteException {
        try {
            return this.getPlaybackManager().getFilePath();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public long getFileLength() throws RemoteException {
        try {
            return this.getPlaybackManager().getFileLength();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public String getArtist() throws RemoteException {
        try {
            return this.getPlaybackManager().getArtistName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public String getAuthorName() throws RemoteException {
        try {
            return this.getPlaybackManager().getAuthorName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public long getDuration() throws RemoteException {
        try {
            return this.getPlaybackManager().getDuration();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public KGMusicWrapper[] getQueue() throws RemoteException {
        try {
            // The queue is copied into an array and prepared before returning. On failure this
            // returns null, while getWrappersAfter returns an empty array, so callers must handle
            // both.
            KGMusicWrapper[] returnList = this.getPlaybackManager().getQueue().toArray(new KGMusicWrapper[0]);
            this.getPlaybackManager().prepareWrappers(returnList);
            return returnList;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public void playTrack(String path, int index, boolean flag) throws RemoteException {
        try {
            this.getPlaybackManager().playTrack(path, index, flag);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /**
     * This call has no try/catch, unlike most methods here. An exception from the manager reaches
     * the binder caller instead of going to ServiceExceptionHandler.
     */
    @Override
    public void setQueue(final KGMusicWrapper[] list, boolean force) {
        this.getPlaybackManager().setQueue(list, force);
    }

    @Override
    public void updatePlayedQueue(KGMusicWrapper[] list) throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().updatePlayedQueue(list);
    }

    @Override
    public void enableTempPlayMode() throws RemoteException {
        try {
            this.getPlaybackManager().setTempPlayMode(true);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void disableTempPlayMode() throws RemoteException {
        try {
            this.getPlaybackManager().setTempPlayMode(false);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isTempPlayModeEnabled() throws RemoteException {
        try {
            return this.getPlaybackManager().isTempPlayModeEnabled();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public void updateQueue(KGMusicWrapper[] list, boolean updateInstantly) throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().updateQueue(list, updateInstantly);
    }

    @Override
    public void appendWrappersWithFlags(KGMusicWrapper[] list, boolean arg2, int from, boolean fromUser,
                                        boolean isAdded) throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().appendWrappersWithFlags(list, arg2, from, fromUser, isAdded);
    }

    @Override
    public void appendWrappers(KGMusicWrapper[] list, boolean updateInstantly, boolean fromUser)
            throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().appendWrappers(list, updateInstantly, fromUser);
    }

    @Override
    public void appendWrappersAt(KGMusicWrapper[] list, boolean updateInstantly, int from, boolean fromUser)
            throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().appendWrappersAt(list, updateInstantly, from, fromUser);
    }

    @Override
    public void appendWrappersBatch(KGMusicWrapper[] list, boolean updateInstantly, boolean fromUser)
            throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().appendWrappersBatch(list, updateInstantly, fromUser);
    }

    @Override
    public KGMusicWrapper[] getQueueRange(int from, int to) throws RemoteException {
        try {
            KGMusicWrapper[] returnList = this.getPlaybackManager().getQueueRange(from, to);
            // The range is prepared the same way as the full queue before being returned.
            this.getPlaybackManager().prepareWrappers(returnList);
            return returnList;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public boolean isQueueMatch(String hash, int index) throws RemoteException {
        try {
            return this.getPlaybackManager().isQueueMatch(hash, index);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public KGMusicWrapper[] getWrappersAfter(int index, int count) throws RemoteException {
        try {
            return this.getPlaybackManager().getWrappersAfter(index, count);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure returns an empty array rather than null.
            return new KGMusicWrapper[0];
        }
    }

    @Override
    public void removeQueueItem(int index) {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().removeQueueItem(index);
    }

    @Override
    public int getCurrentIndex() throws RemoteException {
        try {
            return this.getPlaybackManager().getCurrentIndex();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure reads as index 0, which is also a valid queue position.
            return 0;
        }
    }

    @Override
    public void moveQueueItem(int from, int to) throws RemoteException {
        try {
            this.getPlaybackManager().moveQueueItem(from, to);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public String getPlayingHash() throws RemoteException {
        try {
            return this.getPlaybackManager().getPlayingHash();
        } catch (Exception exception) {
            ServiceExceptionHandler.handle(exception);
            return "";
        }
    }

    @Override
    public long getPlayingFileId() throws RemoteException {
        try {
            return this.getPlaybackManager().getSongId();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public long getPlayingAlbumId() throws RemoteException {
        try {
            return this.getPlaybackManager().getPlayingAlbumId();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public long getPlayingHashOffset() throws RemoteException {
        try {
            return this.getPlaybackManager().getPlayingHashOffset();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public boolean setLyricCallback(final ILyricPositionCallback callback, final int pid) throws RemoteException {
        try {
            // A callback from this process goes to slot 1. Any other pid goes to slot 0, so there
            // is one shared slot for all other processes and a later registration replaces the
            // earlier one.
            if (pid == android.os.Process.myPid()) {
                this.lyricCallbacks[1] = callback;
            } else {
                this.lyricCallbacks[0] = callback;
            }
            // The initial lyric state is pushed on a background thread, so this method can return
            // before the new callback receives anything.
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        boolean useKuqun = KugouPlaybackService.this.isInKuqun() && KugouPlaybackService
                                .this.isKuqunLyricAvailable();
                        // The three offsets are summed. For example, base 200, extra -50 and user
                        // 100 give 250.
                        long offset = LyricOffsetIpc.getBaseOffset() + LyricOffsetIpc.getExtraOffset()
                                + LyricOffsetIpc.getUserOffset();
                        KugouPlaybackService.this.sendKGLyricChange(offset, useKuqun);
                    } catch (RemoteException remoteException) {
                        DebugLog.printException(remoteException);
                    } catch (SecurityException securityException) {
                        ExceptionReporter.getInstance().report(11933717);
                        securityException.printStackTrace();
                    }
                }
            });
            // The callback slot is already stored above, so false from this method does not undo
            // the lyric registration. It only reflects the KuqunPlayer callback result.
            if (KuqunPlayer.registerCallback(kuqunCallback)) {
                return true;
            }

            return false;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }

        return false;
    }

    @Override
    public boolean setRemotePlayer(final ISessionListener listener, final int type) throws RemoteException {
        try {
            // true means only that the listener was handed over without an exception.
            this.getPlaybackManager().setSessionListener(listener, type);
            return true;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }

        return false;
    }

    @Override
    public long getPlayingPosition() throws RemoteException {
        try {
            // While an ad is playing, the position comes from the ad player, not from the song
            // player.
            if (this.getPlaybackManager().isPlayingAd()) {
                return AdPlayerManager.getInstance().getCurrentPosition();
            } else {
                return this.getPlaybackManager().getCurrentPosition();
            }
        } catch (Exception exception) {
            ServiceExceptionHandler.handle(exception);
            return 0L;
        }
    }

    @Override
    public long getBufferedPosition() throws RemoteException {
        try {
            return this.getPlaybackManager().getBufferedPosition();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }

        // Reached only after an exception, so failure reads as position 0.
        return 0L;
    }

    @Override
    public long getPlayedProgress() throws RemoteException {
        try {
            return this.getPlaybackManager().getPlayedProgress();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public boolean playSong(int id) throws RemoteException {
        try {
            // true means only that playSong returned without throwing, not that playback started.
            this.getPlaybackManager().playSong(id);
            return true;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public int removeRange(int firstIndex, int lastIndex) throws RemoteException {
        try {
            return this.getPlaybackManager().removeRange(firstIndex, lastIndex);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure reads as zero items removed.
            return 0;
        }
    }

    @Override
    public void clearQueue(boolean force) throws RemoteException {
        try {
            this.getPlaybackManager().clearQueue(force);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int removeSongsById(long startId, long endId) throws RemoteException {
        try {
            return this.getPlaybackManager().removeSongsById(startId, endId);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure reads as zero songs removed.
            return 0;
        }
    }

    @Override
    public String getMimeType() throws RemoteException {
        try {
            return this.getPlaybackManager().getMimeType();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public String getDisplayName() throws RemoteException {
        try {
            return this.getPlaybackManager().getDisplayName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public boolean isSwitchGuardActive() throws RemoteException {
        try {
            return this.getPlaybackManager().isSwitchGuardActive();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isBusy() throws RemoteException {
        try {
            return this.getPlaybackManager().isBusy();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public long getBufferedStatus() throws RemoteException {
        try {
            return this.getPlaybackManager().getBufferedStatus();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }

        // Reached only after an exception, so failure reads as status 0.
        return 0L;
    }

    @Override
    public boolean hasQueuedWork() throws RemoteException {
        try {
            return this.getPlaybackManager().hasQueuedWork();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public String getHashValue() throws RemoteException {
        try {
            return this.getPlaybackManager().getHashValue();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public String getHashForLyric() throws RemoteException {
        try {
            return this.getPlaybackManager().getHashForLyric();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public String getHashValueForLyric() throws RemoteException {
        try {
            return this.getPlaybackManager().getHashValueForLyric();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public void setInfoListener(int type, KtvInfoListener callback) throws RemoteException {
        try {
            // Type 3 routes to the record manager. Every other type goes to the play manager.
            if (type == 3) {
                KtvRecordManager.getInstance().setInfoListener(callback);
            } else {
                KtvPlayManager.getInstance().setInfoListener(callback);
            }
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void notifySegueUpdate(int time, int length, boolean prepared) throws RemoteException {
        try {
            // Time, length and prepared are forwarded only to the record manager, never to the
            // play manager.
            KtvRecordManager.getInstance().update(time, length, prepared);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setSegueVolume(int type, int volume) throws RemoteException {
        try {
            // The record manager takes volume and mode through the same single-argument setParam.
            // The play manager tells them apart by its second argument: 1 for volume, 0 for mode.
            if (type == 3) {
                KtvRecordManager.getInstance().setParam(volume);
            } else {
                KtvPlayManager.getInstance().setParam(volume, 1);
            }
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }


    @Override
    public void setSegueMode(int type, int mode) throws RemoteException {
        try {
            if (type == 3) {
                KtvRecordManager.getInstance().setParam(mode);
            } else {
                KtvPlayManager.getInstance().setParam(mode, 0);
            }
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int getSegueValue(int type, int key) throws RemoteException {
        try {
            // Any type other than 3 reads from the play manager. Failure returns 0, which callers
            // cannot tell apart from a real 0.
            if (type == 3)
                return KtvRecordManager.getInstance().getParam(key);
            else
                return KtvPlayManager.getInstance().getParam(key);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public void setPreparedListener(int source, KtvPreparedListener callback) throws RemoteException {
        try {
            // Source 3 routes to the record manager. Every other source goes to the play manager.
            if (source == 3) {
                KtvRecordManager.getInstance().setPreparedListener(callback);
            } else {
                KtvPlayManager.getInstance().setPreparedListener(callback);
            }

        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setErrorListener(int source, KtvErrorListener callback) throws RemoteException {
        try {
            // Source 3 routes to the record manager. Every other source goes to the play manager.
            if (source == 3) {
                KtvRecordManager.getInstance().setErrorListener(callback);
            } else {
                KtvPlayManager.getInstance().setErrorListener(callback);
            }

        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setRecordEnabled(int enabled) throws RemoteException {
        try {
            // Only 1 enables recording. Every other value, including 2 or -1, disables it.
            KtvRecordManager.getInstance().setRecordEnabled(enabled == 1);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }
}
