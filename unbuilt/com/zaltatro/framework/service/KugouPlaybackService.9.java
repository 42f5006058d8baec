package com.zaltatro.framework.service;

import android.content.Context;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.zaltatro.android.app.eq.audiopolicy.AudioPolicyService;
import com.zaltatro.android.app.eq.audiopolicy.PolicyCallback;
import com.zaltatro.android.app.eq.audiopolicy.PolicyData;
import com.zaltatro.android.app.eq.audiopolicy.PolicyDataSource;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.app.eq.audiopolicy.PolicyRemoteDataSource;
import com.zaltatro.android.app.floattask.TaskFloatManager;
import com.zaltatro.android.app.floattask.TaskItemEntity;
import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.player.runmode.RunModeQueue;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.android.ugc.UgcTaskListener;
import com.zaltatro.android.ugc.UgcTaskManager;
import com.zaltatro.android.ugc.task.TaskFilter;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.common.player.syncplayer.PacketCodec;
import com.zaltatro.common.service.ServiceExceptionHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.player.PitchController;
import com.zaltatro.framework.service.binder.PlaybackServiceStub;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.RunMaplocation;
import java.util.List;

// Remote-call bridge of the playback service: forwards sync player, player, audio policy,
// float task, UGC task and run mode calls to the managers behind the service.
public class KugouPlaybackService extends PlaybackServiceStub {

    public KugouPlaybackService.PlaybackHandler playbackHandler;

    private HandlerThread handlerThread;

    private PlayerManager playbackController;

    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(new ScreenStateListener());

    public final int primaryValue;

    public final int secondaryValue;

    private long lastRecordTime;

    private final int configValue;

    private final KuqunPlayer.Callback kuqunCallback;

    private Context context;

    /**
     * Each sync player call below catches every exception, passes it to ServiceExceptionHandler
     * and returns a fallback value, so the exception does not reach the remote caller.
     */
    @Override
    public void setPartyPosition(long position) throws RemoteException {
        try {
            getSyncPlayer().setPartyPosition(position);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void sendPartyMessage(long id, String str1, String str2) throws RemoteException {
        try {
            getSyncPlayer().sendPartyMessage(id, str1, str2);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void partyPlay() throws RemoteException {
        try {
            if (DebugLog.DEBUG) {
                // Both counters are logged before the reset below, so the log shows the values
                // this call started with.
                DebugLog.info("KugouPlaybackService", "partyPlay ehc:" + PlayerManager.ehc + " partyEhc:" + PlayerManager.partyEhc);
            }
            // The traffic check runs before the party is paused. If it throws, the pause and the
            // reset of partyEhc below are both skipped, and the exception goes to
            // ServiceExceptionHandler.
            getPlaybackManager().checkTrafficProtection();
            getSyncPlayer().pauseParty();
            // partyEhc is reset only after pauseParty returns normally. A failure in either
            // earlier call leaves the old value for the next call to log.
            PlayerManager.partyEhc = 0;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void partyStop() throws RemoteException {
        try {
            getSyncPlayer().stopParty();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void partyRelease() throws RemoteException {
        try {
            getSyncPlayer().releaseParty();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setPartyState(int state, long time, int extra) throws RemoteException {
        try {
            // The fourth argument is always true for calls that arrive through this method.
            getSyncPlayer().setPartyState(state, time, extra, true);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setPartyVolume(float volume) throws RemoteException {
        try {
            getSyncPlayer().setPartyVolume(volume);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public long[] getPartyTimestamps(int start, int count) throws RemoteException {
        try {
            return getSyncPlayer().getPartyTimestamps(start, count);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null means the sync player call threw. Callers must check for it before reading the
        // timestamps.
        return null;
    }

    @Override
    public byte[] encodeTimeTable(int start, int count) throws RemoteException {
        try {
            return getSyncPlayer().encodeTimeTable(start, count);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null on failure, as with the timestamp getters.
        return null;
    }

    @Override
    public int getPartyDelay(long id) throws RemoteException {
        try {
            return getSyncPlayer().getPartyDelay(id);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // -1 is the failure value for the delay.
        return -1;
    }

    @Override
    public void setPartySpeed(int speed) throws RemoteException {
        try {
            getSyncPlayer().setPartySpeed(speed);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public long[] getPartyStamps() throws RemoteException {
        try {
            return getSyncPlayer().getPartyStamps();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null on failure.
        return null;
    }

    @Override
    public String[] getPartyTexts(long id) throws RemoteException {
        try {
            return getSyncPlayer().getPartyTexts(id);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null on failure; the same holds for getPartyNames below.
        return null;
    }

    @Override
    public String[] getPartyNames(long id) throws RemoteException {
        try {
            return getSyncPlayer().getPartyNames(id);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return null;
    }

    @Override
    public int getPartyCount() throws RemoteException {
        try {
            return getSyncPlayer().getPartyCount();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // On failure the count is 0, the same value as a party with no entries, so the two cases
        // cannot be told apart here.
        return 0;
    }

    @Override
    public void setPartyTrack(int track, long id, String str) throws RemoteException {
        try {
            getSyncPlayer().setPartyTrack(track, id, str);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public long getClientIdHigh32Bit(long clientId) throws RemoteException {
        try {
            // Static codec call that does not use getSyncPlayer().
            return PacketCodec.getClientIdHigh32Bit(clientId);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return 0;
    }

    @Override
    public boolean enableEcho(boolean echoSwitcher) throws RemoteException {
        try {
            return getPlaybackManager().enableEcho(echoSwitcher);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // A failed call reports echo as not enabled, the same as a successful call that disabled
        // it.
        return false;
    }

    @Override
    public boolean isEchoEnabled() throws RemoteException {

        try {
            return getPlaybackManager().isEchoEnabled();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return false;
    }

    @Override
    public void setEchoVolume(float volume) throws RemoteException {
        try {
            getPlaybackManager().setEchoVolume(volume);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /********************************
     * Audio Policy APIs
     ********************************/
    @Override
    public void getPolicy(final long hashId, final long hashId2, final String fileName, final String hashKey, final PolicyCallback callback) throws RemoteException {
        try {
            // The policy service is fetched on each call with the remote data source.
            // getPolicyImmediately and savePolicies do the same.
            AudioPolicyService audioPolicyService = AudioPolicyService.getInstance(PolicyRemoteDataSource.getInstance());
            // On every path shown here the client callback gets a result: the found entity, a
            // DEFAULT entity when no data is available, or a DEFAULT entity when the lookup itself
            // throws.
            audioPolicyService.getPolicy(hashId, hashId2, fileName, hashKey, new PolicyDataSource.GetPolicyCallback() {

                @Override
                public void onDataAvailable(PolicyEntity policyEntity) {
                    // The entity is only turned into a log string when DebugLog.DEBUG is set.
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("KugouPlaybackService", "getPolicy onDataAvailable: entity=" + policyEntity);
                    }
                    try {
                        callback.onResult(policyEntity);
                    } catch (RemoteException e) {
                        // A RemoteException while delivering the result is only printed, not
                        // rethrown. The result is then not delivered and no retry is made.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDataNotAvailable() {
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("KugouPlaybackService", "getPolicy onDataNotAvailable: songName="
                                + fileName);
                    }
                    try {
                        // The fallback entity carries the caller's own hashId, hashId2, fileName
                        // and hashKey, so the client can match the DEFAULT result to its request.
                        PolicyEntity entity = new PolicyEntity(hashId, hashId2, fileName, hashKey, PolicyData.DEFAULT);
                        callback.onResult(entity);
                    } catch (RemoteException e) {
                        // As above, a failed delivery of the fallback is printed and dropped.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // The exception is reported first. Then the same DEFAULT entity as in
            // onDataNotAvailable is sent, so to the client a failed lookup looks like a lookup
            // that found no data.
            ServiceExceptionHandler.handle(e);
            try {
                PolicyEntity entity = new PolicyEntity(hashId, hashId2, fileName, hashKey, PolicyData.DEFAULT);
                callback.onResult(entity);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public PolicyEntity getPolicyImmediately(long hashId, long hashId2, String fileName, String hashKey) throws RemoteException {
        try {
            AudioPolicyService audioPolicyService = AudioPolicyService.getInstance(PolicyRemoteDataSource.getInstance());
            // Unlike getPolicy, this path has no DEFAULT fallback. A failed lookup returns null,
            // and the service's entity is passed on unchanged.
            PolicyEntity entity = audioPolicyService.getPolicyImmediately(hashId, hashId2, fileName, hashKey);
            if (DebugLog.DEBUG) {
                DebugLog.debug("KugouPlaybackService", "getPolicyImmediately: entity=" + entity);
            }
            return entity;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return null;
    }

    @Override
    public void savePolicies(PolicyEntity[] policy) throws RemoteException {
        try {
            AudioPolicyService audioPolicyService = AudioPolicyService.getInstance(PolicyRemoteDataSource.getInstance());
            audioPolicyService.savePolicies(policy);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int setEqualizerPreset(int id) throws RemoteException {
        try {
            return getPlaybackManager().setEqualizerPreset(id);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // -100 is the failure value for the int effect calls below, and it is returned only when
        // the manager call throws. getVolumeLevel uses -100.0F the same way.
        return -100;
    }

    @Override
    public String[] getEqBands() throws RemoteException {
        try {
            return getPlaybackManager().getEqBands();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null on failure, so callers must handle a missing band list.
        return null;
    }

    @Override
    public void setEqEnabled(boolean eqSwitcher) throws RemoteException {
        try {
            getPlaybackManager().setEqEnabled(eqSwitcher);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isEqEnabled() throws RemoteException {

        try {
            return getPlaybackManager().isEqEnabled();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // A failure reads as EQ disabled.
        return false;
    }

    @Override
    public int setSurround(boolean enableSurround) throws RemoteException {
        try {
            return getPlaybackManager().setSurround(enableSurround);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int setBalanceLevel(float level) throws RemoteException {
        try {
            return getPlaybackManager().setBalanceLevel(level);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int setStereoWidth(boolean enabled, float freq, float width) throws RemoteException {
        try {
            return getPlaybackManager().setStereoWidth(enabled, freq, width);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int getSampleRate() throws RemoteException {
        try {
            return getPlaybackManager().getSampleRate();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int setOutputGain(float outputGaindB) throws RemoteException {
        try {
            return getPlaybackManager().setOutputGain(outputGaindB);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int setChannelGain(int band, float gaindB) throws RemoteException {
        try {
            return getPlaybackManager().setChannelGain(band, gaindB);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public void applyEqParams(boolean valid, int strength, int preset, String[] names, long[] values, boolean[] flags, String[] params)
            throws RemoteException {
        try {
            getPlaybackManager().applyEqParams(valid, strength, preset, names, values, flags, params);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int getDecoderType() throws RemoteException {
        try {
            return getPlaybackManager().getDecoderType();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int getEncoderType() throws RemoteException {
        try {
            return getPlaybackManager().getEncoderType();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public float getVolumeLevel() throws RemoteException {
        try {
            return getPlaybackManager().getVolumeLevel();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // -100.0F is the float form of the failure value used by the int getters.
        return -100.0F;
    }

    @Override
    public boolean isVisualizerEnabled() throws RemoteException {
        try {
            return getPlaybackManager().isVisualizer();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // A failure reads as visualizer off. isSpatial below behaves the same.
        return false;
    }

    @Override
    public void setVisualizer(boolean enable) throws RemoteException {
        try {
            getPlaybackManager().setVisualizer(enable);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setRange(int low, int high) throws RemoteException {
        try {
            getPlaybackManager().setRange(low, high);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setGainRange(float low, float mid, float high) throws RemoteException {
        try {
            getPlaybackManager().setGainRange(low, mid, high);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setNormalize(boolean enable) throws RemoteException {
        try {
            getPlaybackManager().setNormalize(enable);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setPanRange(float low, float high) throws RemoteException {
        try {
            getPlaybackManager().setPanRange(low, high);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isSpatial() throws RemoteException {
        try {
            return getPlaybackManager().isSpatial();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return false;
    }

    @Override
    public void setSpatial(boolean enable) throws RemoteException {
        try {
            getPlaybackManager().setSpatial(enable);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setReverbLevel(float level) throws RemoteException {
        try {
            getPlaybackManager().setReverbLevel(level);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setBandEq(float freq, float gain, float width, int filter) throws RemoteException {
        try {
            getPlaybackManager().setBandEq(freq, gain, width, filter);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setLoopMode(int iMode) throws RemoteException {
        try {
            getPlaybackManager().setLoopMode(iMode);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int setAdvancedEq(float preamp, float fLfBandFreqHz, float fHfBandFreqHz, int mode, int iWidth, float harmonicLevel) throws RemoteException {
        try {
            return getPlaybackManager().setAdvancedEq(preamp, fLfBandFreqHz, fHfBandFreqHz, mode, iWidth, harmonicLevel);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // This call fails with -1, not the -100 used by the other effect setters.
        return -1;
    }

    @Override
    public void setBitRate(int bitRate) throws RemoteException {
        try {
            getPlaybackManager().setBitRate(bitRate);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setBandParam(int bandNum, float freq, float gain, float width) throws RemoteException {
        try {
            getPlaybackManager().setBandParam(bandNum, freq, gain, width);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setGroupParam(int preset, int slot, int fx) throws RemoteException {
        try {
            getPlaybackManager().setGroupParam(preset, slot, fx);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setChannelParam(int slot, float effectGain) throws RemoteException {
        try {
            getPlaybackManager().setChannelParam(slot, effectGain);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setPcmData(byte[] data) throws RemoteException {
        try {
            getPlaybackManager().setPcmData(data);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int[] analyzeBytes(byte[] data) throws RemoteException {
        try {
            return getPlaybackManager().analyzeBytes(data);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null on failure; getRawBytes and getSpectrum below do the same.
        return null;
    }

    @Override
    public void applyIndexes(int[] colorIndex) throws RemoteException {
        try {
            getPlaybackManager().applyIndexes(colorIndex);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public byte[] getRawBytes() throws RemoteException {
        try {
            return getPlaybackManager().getRawBytes();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return null;
    }

    @Override
    public int[] getSpectrum(int rect) throws RemoteException {
        try {
            return getPlaybackManager().getSpectrum(rect);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return null;
    }

    @Override
    public String getEffectInfo() throws RemoteException {
        try {
            return getPlaybackManager().getEffectInfo();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // On failure this returns an empty string, not null, unlike the array getters around it.
        return "";
    }

    @Override
    public void clearEqData() throws RemoteException {
        try {
            getPlaybackManager().clearEqData();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }

    }

    @Override
    public boolean isPlayStateNormal() throws RemoteException {
        try {
            // Only state 0 counts as normal. Any other state, or an exception while reading it,
            // gives false.
            return 0 == com.zaltatro.framework.service.ipc.core.player.state.PlayStateHelper.getState();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return false;
    }

    @Override
    public void showDeskLyric() throws RemoteException {
        // Unlike the calls above, this is not wrapped in try/catch, so an exception from
        // showDeskLyricView is not passed to ServiceExceptionHandler. hideDeskLyric is the same.
        if (DebugLog.DEBUG) {
            DebugLog.debug("hch-desklyric", "KugouPlaybackService showDeskLyric");
        }
        showDeskLyricView();
    }

    @Override
    public void hideDeskLyric() throws RemoteException {
        if (DebugLog.DEBUG) {
            DebugLog.debug("hch-desklyric", "KugouPlaybackService hideDeskLyric");
        }
        hideDeskLyricView();
    }

    /*****************
     * Float Task API
     ******************/

    @Override
    public void onTaskResume(TaskItemEntity taskItemEntity) throws RemoteException {
        // The float task calls forward to TaskFloatManager without try/catch, so their exceptions
        // are not passed to ServiceExceptionHandler. setFloatWindowVisible is the same.
        TaskFloatManager.getInstance().onTaskResume(taskItemEntity);
    }

    @Override
    public void onTaskPause(TaskItemEntity taskItemEntity) throws RemoteException {
        TaskFloatManager.getInstance().onTaskPause(taskItemEntity);
    }

    @Override
    public void onTaskUpdateState(int taskId, int newState) throws RemoteException {
        TaskFloatManager.getInstance().onTaskUpdateState(taskId, newState);
    }

    @Override
    public void onTaskDestroy(int taskId) throws RemoteException {
        TaskFloatManager.getInstance().onTaskDestroy(taskId);
    }

    @Override
    public void onRelease() throws RemoteException {
        TaskFloatManager.getInstance().onRelease();
    }

    @Override
    public void onSongUpdate() throws RemoteException {
        TaskFloatManager.getInstance().onSongUpdate();
    }

    @Override
    public String getPlayingTaskId() throws RemoteException {
        return TaskFloatManager.getInstance().getPlayingTaskId();
    }

    @Override
    public String getActivityClassNameForId(String taskId) throws RemoteException {
        return TaskFloatManager.getInstance().getActivityClassNameForId(taskId);
    }

    @Override
    public void showPlayerTask() throws RemoteException {
        TaskFloatManager.getInstance().showPlayerTask();
    }

    @Override
    public void hidePlayerTask() throws RemoteException {
        TaskFloatManager.getInstance().hidePlayerTask();
    }

    @Override
    public void resetTasks() throws RemoteException {
        TaskFloatManager.getInstance().resetTasks();
    }

    @Override
    public void setFloatWindowVisible(boolean isVisible) throws RemoteException {
        setFloatVisible(isVisible);
    }

    @Override
    public void setPitch(int pcmPitch) throws RemoteException {
        try {
            PitchController.getInstance().setPitch(pcmPitch);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void addToQueue(final KGMusicWrapper[] musics, final boolean toStart) throws RemoteException {
        // Queue calls are dropped without notice while playbackController is null.
        if (playbackController != null) {
            playbackController.addToQueue(musics, toStart);
        }
    }

    @Override
    public void insertToQueue(final int pos, final KGMusicWrapper[] wrappers, final boolean play) throws RemoteException {
        if (playbackController != null) {
            playbackController.insertToQueue(pos, wrappers, play);
        }
    }

    @Override
    public void playWrappers(final KGMusicWrapper[] wrappers, final boolean play) throws RemoteException {
        if (playbackController != null) {
            playbackController.playWrappers(wrappers, play);
        }
    }

    @Override
    public String playWrappersAt(final KGMusicWrapper[] wrappers, int indexAfterQueue, boolean play, boolean shuffle) throws RemoteException {
        if (playbackController != null) {
            return playbackController.playWrappersAt(wrappers, indexAfterQueue, play, shuffle);
        }
        // Returns an empty string when there is no controller, while getRequestUuid below returns
        // null in the same case.
        return "";
    }

    @Override
    public String getRequestUuid() throws RemoteException {
        if (playbackController != null) {
            return playbackController.getRequestUuid();
        }
        return null;
    }

    /*---------------------------- UGC begin ---------------------------*/

    @Override
    public void addUgcTask(UgcTask task) throws RemoteException {
        try {
            // UGC calls catch every exception like the player calls. A failed add, pause, resume
            // or delete gives the caller no sign that it failed.
            UgcTaskManager.getInstance().addTask(task);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void resumeUgcTask(long taskId) throws RemoteException {
        try {
            UgcTaskManager.getInstance().resumeTask(taskId);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void pauseUgcTask(long taskId) throws RemoteException {
        try {
            UgcTaskManager.getInstance().pauseTask(taskId);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void deleteUgcTasks(long[] taskIds) throws RemoteException {
        try {
            UgcTaskManager.getInstance().deleteTasks(taskIds);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public List<UgcTask> getUgcTasks(int type) throws RemoteException {
        // Stays null if TaskFilter.of or the query throws, so a failure gives null, not an empty
        // list.
        List<UgcTask> list = null;
        try {
            TaskFilter filter = TaskFilter.of(type);
            list = UgcTaskManager.getInstance().queryTasks(filter);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return list;
    }

    @Override
    public void resumeAllUgcTasks() throws RemoteException {
        try {
            UgcTaskManager.getInstance().resumeAll();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void addUgcListener(UgcTaskListener listener) throws RemoteException {
        try {
            // Listener registration failures are swallowed too, so a listener may never be added
            // without the caller knowing.
            UgcTaskManager.getInstance().addListener(listener);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void removeUgcListener(UgcTaskListener listener) throws RemoteException {
        try {
            UgcTaskManager.getInstance().removeListener(listener);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void pauseAllUgcTasks() throws RemoteException {
        try {
            UgcTaskManager.getInstance().pauseAll();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /*---------------------------- UGC end ---------------------------*/

    @Override
    public int getRunModeCount() throws RemoteException {
        try {
            return RunModeQueue.getInstance().getCount();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // 0 on failure, the same as an empty run mode queue.
        return 0;
    }

    @Override
    public KGMusicWrapper[] getRunModePage(int pageIndex, int perpage) throws RemoteException {
        // null when the page could not be read.
        KGMusicWrapper[] wrappers = null;
        try {
            wrappers = RunModeQueue.getInstance().getPage(pageIndex, perpage);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return wrappers;
    }

    @Override
    public boolean addRunModeMusic(KGMusicWrapper wrapper) throws RemoteException {
        try {
            // true means only that add returned without throwing.
            RunModeQueue.getInstance().add(wrapper);
            return true;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return false;
    }

    @Override
    public boolean clearRunModeMusic() throws RemoteException {
        try {
            RunModeQueue.getInstance().clear();
            // true means only that clear returned without throwing.
            return true;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return false;
    }

    @Override
    public void setRunnerHasNext(boolean hasNext) throws RemoteException {
        // Runner calls are not wrapped, so any exception from RunnerManager reaches the caller.
        // RunnerManager.getInstance is called with the current context on each call.
        RunnerManager.getInstance(context).setHasNext(hasNext);
    }

    @Override
    public boolean runnerHasNext() throws RemoteException {
        return RunnerManager.getInstance(context).hasNext();
    }

    @Override
    public void setRunLocation(RunMaplocation runMaplocation) throws RemoteException {
        RunnerManager.getInstance(context).setLocation(runMaplocation);
    }

    @Override
    public RunMaplocation getRunLocation() throws RemoteException {
        return RunnerManager.getInstance(context).getLocation();
    }
}
