/*
 * Runs a bound service whose binder stub forwards remote calls to one player object, looked up by
 * reflection and kept in the zegoPlayer field that every stub and the service's lifecycle methods
 * share under the service's monitor. A client binds, calls registerCallback, and waits for its
 * callback to report true before player-backed calls take effect. stopPreview, onUnbind and
 * onDestroy all end in releasePlayer, which shuts the player down and clears the field. onDestroy
 * also raises a static exited flag and schedules a kill of the process three seconds later,
 * skipped if onCreate has cleared the flag by then.
 */
package com.zaltatro.android.zego;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.reflect.Method;

import net.wequick.small.h;

public class ZegoKtvService extends Service {

    /**
     * Every call reads the outer zegoPlayer field. That field is null until registerCallback loads
     * the player, and null again after releasePlayer. Each call holds the service's lock, as
     * releasePlayer does, and without a player it returns 0, false, "" or -1, or does nothing.
     */
    class KtvServiceStub extends ZegoService.Stub {

        // 通过反射从插件中获取播放器实例
        private ZegoPlayerApi.ZegoPlayer loadZegoPlayer() {
            Class<?> ClazzZegoModule = null;
            try {
                // Any failure on the way throws and is caught below, so the method yields null
                // instead of propagating: a class that cannot be loaded, a missing method, a
                // non-static target or a result of the wrong type.
                ClazzZegoModule = Class.forName("com.zaltatro.android.zego.ZegoModule");
                if (ClazzZegoModule != null) {
                    Method m = ClazzZegoModule.getMethod("getZegoKtvPlayer");
                    if (m != null) {
                        // A null receiver works only for a static method; for an instance method
                        // invoke throws NullPointerException, which the catch turns into a null
                        // result.
                        Object ob = m.invoke(null);
                        if (DebugLog.isDebug) {

                            DebugLog.logDebug("abc getZegoKtvPlayerDele", " ---IZegoPlayer对象:" + ob);
                        }

                        // If the returned object is not a ZegoPlayer, this cast throws
                        // ClassCastException, which is also caught below.
                        return (ZegoPlayerApi.ZegoPlayer) ob;
                    }
                } else {
                    if (DebugLog.isDebug) {

                        DebugLog.logError("abc getZegoKtvPlayerDele", " --- ClazzZegoModule:" + ClazzZegoModule);
                    }
                }
            } catch (Exception e) {
                // Errors are only logged; callers treat the null that follows as "player not
                // loaded", and registerCallback reports that to its client as false.
                DebugLog.logException("torahlog kugou", e);
            }
            return null;
        }

        /**
         * True only from a successful load in registerCallback until the next releasePlayer; it
         * says nothing about the player's own connection, which isConnected asks about.
         */
        @Override
        public boolean isLogin() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                return zegoPlayer != null;
            }
        }

        /**
         * Each outcome the registrar delivers to the listener produces one onResult call: true
         * only when the success branch runs and reflection produced a player, false otherwise.
         */
        @Override
        public void registerCallback(final ZegoCallback callback) throws RemoteException {

            // Each run of the success branch overwrites zegoPlayer with a newly loaded instance,
            // so registering again replaces whatever player the field held.
            ZegoPluginRegistrar.register(new h.a_2() {
                @Override
                public void a() {
                    final boolean loaded;
                    // Loading and the null test share one lock hold, so the value reported is the
                    // one this run stored even if releasePlayer runs right after. The remote
                    // callback is made after the lock is left, so a slow or blocked client does
                    // not keep other stub calls waiting.
                    synchronized (ZegoKtvService.this) {
                        zegoPlayer = loadZegoPlayer();
                        loaded = zegoPlayer != null;
                    }
                    try {
                        // A RemoteException here, such as one from a client process that has died,
                        // is only printed; the loaded player stays in the field.
                        callback.onResult(loaded);
                    } catch (RemoteException e) {
                        DebugLog.printException(e);
                    }
                }

                @Override
                public void b() {
                    try {
                        callback.onResult(false);
                    } catch (RemoteException e) {
                        DebugLog.printException(e);
                    }
                    // The crash report is filed after the false result is attempted, even when
                    // that callback threw.
                    CrashReporter.getInstance(KGCommonApplication.getContext()).report();
                }
            });
        }

        @Override
        public void detachStream(long kugouId, int streamId) throws RemoteException {
            // Repeats only the first step of attachStream with the same two ids; no listener is
            // attached and nothing is started.
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setDelayMillis(kugouId, streamId);
                }
            }
        }

        @Override
        public void attachStream(long kugouId, int streamId, String userID, ZegoStateListener stateListener) throws RemoteException {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logDebug("zegostart", "startRecordWithZego --- mZegoPlayer:" + zegoPlayer);
            }
            // All four steps run in one lock hold, so releasePlayer cannot clear the field partway
            // through. The ids are applied first, then the userID, then the listener, and last the
            // start call.
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setDelayMillis(kugouId, streamId);
                    zegoPlayer.applyIfMode(userID);
                    zegoPlayer.attachStateListener(stateListener);
                    zegoPlayer.startRecord();
                }
            }
        }

        /**
         * Follows the same order as attachStream but skips the userID step and ends with
         * startPlay(flag) rather than startRecord.
         */
        @Override
        public void attachStreamWithFlag(long zegoStramUserId, int zegoRoomId, boolean flag, ZegoStateListener zegoStateListener) throws RemoteException {
            if (DebugLog.isTraceEnabled()) {
                DebugLog.logDebug("abc zegostart", " ServiceStub.startPlayWithZego -- :" + zegoStramUserId);
            }
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setDelayMillis(zegoStramUserId, zegoRoomId);
                    zegoPlayer.attachStateListener(zegoStateListener);
                    zegoPlayer.startPlay(flag);
                }
            }
        }

        /**
         * Unlike the other calls, this releases the player itself. After it returns, zegoPlayer is
         * null and every player-backed call returns its default until registerCallback loads a
         * player again.
         */
        @Override
        public void stopPreview() throws RemoteException {
            releasePlayer();
        }

        @Override
        public void registerStreamCallback(ZegoStateListener callback) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.attachStateListener(callback);
                }
            }
        }

        @Override
        public void stopPublishing() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.startRecord();
                }
            }
        }

        @Override
        public void startPreview() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.startCapture();
                }
            }
        }

        @Override
        public boolean isPublishing() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.isPublishing();
                }
                return false;
            }
        }

        @Override
        public void setRoomId(String roomId) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.applyIfMode(roomId);
                }
            }
        }

        @Override
        public void setNoiseSuppression(boolean enable) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.startPlay(enable);
                }
            }
        }

        @Override
        public void setStreamMode(long roomId, String streamID, int mode) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setStreamMode(roomId, streamID, mode);
                }
            }
        }

        /**
         * Forwards to the player's own release but keeps the reference, so later calls still reach
         * the same object. Only releasePlayer clears the field, and it is reached through
         * stopPreview, unbinding or destroy.
         */
        @Override
        public void release() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.release();
                }
            }
        }

        @Override
        public void setLogLevel(int logLevel) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setLogLevel(logLevel);
                }
            }
        }

        /**
         * Without a player this returns 0, the same value that startPlaying, setVideoMode,
         * queryStreamState, sendExtraParams and sendData use in that case.
         */
        @Override
        public int startPublishing(String streamId, String params, int interfaceType, boolean publishWithMixerStream) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.startPublishing(streamId, params, interfaceType, publishWithMixerStream);
                }
                return 0;
            }
        }

        @Override
        public void setExtraInfo(String extraInfo) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setExtraInfo(extraInfo);
                }
            }
        }

        @Override
        public void setVideoBitrate(int bitrate) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setVideoBitrate(bitrate);
                }
            }
        }

        @Override
        public void setFocusMode(int mode) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setFocusMode(mode);
                }
            }
        }

        @Override
        public int getState() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.getState();
                }
                return 0;
            }
        }

        /**
         * Returns -1 without a player, unlike getState, which returns 0 in that case.
         */
        @Override
        public int getPlayState() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.getPlayState();
                }
                return -1;
            }
        }

        @Override
        public void setAudioMode(int audioMode) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setAudioMode(audioMode);
                }
            }
        }

        @Override
        public void setMute(boolean micEnable, boolean enable) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setMute(micEnable, enable);
                }
            }
        }

        @Override
        public void setOption(int id, String val) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setOption(id, val);
                }
            }
        }

        /**
         * Returns an empty string rather than null when no player is loaded; getStreamInfo does
         * the same.
         */
        @Override
        public String getVersion() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.getVersion();
                }
                return "";
            }
        }

        @Override
        public void enableCamera(boolean enable) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.enableCamera(enable);
                }
            }
        }

        @Override
        public boolean isCameraOn() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.isCameraOn();
                }
                return false;
            }
        }

        @Override
        public boolean isMuted() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.isMuted();
                }
                return false;
            }
        }

        @Override
        public boolean isConnected() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.isConnected();
                }
                return false;
            }
        }

        @Override
        public int getRetryCount() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.getRetryCount();
                }
                return 0;
            }
        }

        @Override
        public void pause() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.pause();
                }
            }
        }

        @Override
        public void resume() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.resume();
                }
            }
        }

        @Override
        public void setSeekEnabled(int play, long offset, boolean seekable) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setSeekEnabled(play, offset, seekable);
                }
            }
        }

        @Override
        public void reset() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.reset();
                }
            }
        }

        @Override
        public void flush() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.flush();
                }
            }
        }

        @Override
        public int startPlaying(String id, boolean publishWithMixerStream) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.startPlaying(id, publishWithMixerStream);
                }
                return 0;
            }
        }

        @Override
        public int setVideoMode(boolean enable) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.setVideoMode(enable);
                }
                return 0;
            }
        }

        @Override
        public void setFlashOn(boolean enable) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setFlashOn(enable);
                }
            }
        }

        @Override
        public void setLogConfig(boolean writeToFile, String path) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.setLogConfig(writeToFile, path);
                }
            }
        }

        /**
         * As with release, the player is told to destroy itself but the field keeps pointing at
         * it; releasePlayer calls shutdown instead and clears the field.
         */
        @Override
        public void destroy() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.destroy();
                }
            }
        }

        @Override
        public boolean isRunning() throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.isRunning();
                }
                return false;
            }
        }

        @Override
        public int queryStreamState(int game, long roomId, int token, String streamId) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.queryStreamState(game, roomId, token, streamId);
                }
                return 0;
            }
        }

        @Override
        public int sendExtraParams(int game, long roomId, Bundle streamParams) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.sendExtraParams(game, roomId, streamParams);
                }
                return 0;
            }
        }

        @Override
        public String getStreamInfo(int game, int roomId, int streamType, String streamId) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.getStreamInfo(game, roomId, streamType, streamId);
                }
                return "";
            }
        }

        @Override
        public int sendData(int msgType, int timeout, int game, String streamId) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.sendData(msgType, timeout, game, streamId);
                }
                return 0;
            }
        }

        @Override
        public boolean isSupported(boolean checkH264) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    return zegoPlayer.isSupported(checkH264);
                }
                return false;
            }
        }

        @Override
        public void updateConfig(long id, String config, String additionalParams) throws RemoteException {
            synchronized (ZegoKtvService.this) {
                if (zegoPlayer != null) {
                    zegoPlayer.updateConfig(id, config, additionalParams);
                }
            }
        }
    }

    /**
     * Static, so it outlives any one service instance within the process. onCreate clears it,
     * onDestroy sets it, and the delayed task in exitProcessDelayed reads it when it fires.
     */
    private static boolean exited;

    /**
     * Guarded by the ZegoKtvService monitor: stub methods lock ZegoKtvService.this, and
     * releasePlayer is a synchronized instance method, which locks the same object.
     */
    private ZegoPlayerApi.ZegoPlayer zegoPlayer;

    public static void setExited(boolean exited) {
        ZegoKtvService.exited = exited;
    }

    public static boolean isExited() {
        if (DebugLog.isDebug) {
            DebugLog.logInfo("ZegoKtvService", "isExited isExited = " + exited + ", pid = " + android.os.Process.myPid());
        }
        return exited;
    }

    @Override
    public void onCreate() {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("ZegoKtvService", "onCreate");
        }
        // Clearing the flag here stops a kill scheduled by an earlier onDestroy from firing, if
        // this instance is created within that three-second delay.
        setExited(false);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("ZegoKtvService", "onBind");
        }
        // A new stub per bind holds no state of its own; all stubs reach the same player through
        // the outer field.
        return new KtvServiceStub();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("ZegoKtvService", "onUnbind");
        }
        // Unbinding shuts the player down, so a client that binds again has to call
        // registerCallback again before player calls take effect.
        releasePlayer();
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("ZegoKtvService", "onStartCommand" + " action = " + intent.getAction() + ", result = " + result);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("ZegoKtvService", "onDestroy");
        }
        // The flag is set before releasing and scheduling, so when the delayed task checks it the
        // process is still marked for exit unless a new onCreate has cleared it.
        setExited(true);
        super.onDestroy();
        releasePlayer();
        // The pid is read now and captured by the task, so the kill targets this same process.
        exitProcessDelayed(android.os.Process.myPid());
    }

    /**
     * Calling this again once the field is null does nothing, so stopPreview, onUnbind and
     * onDestroy can each reach it without shutting the same player down twice.
     */
    private synchronized void releasePlayer() {
        if (zegoPlayer != null) {
            zegoPlayer.shutdown();
            zegoPlayer = null;
        }
    }

    // 延迟3秒后若服务仍处于退出状态则结束进程
    private void exitProcessDelayed(final int pid) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("ZegoKtvService", "onEnd pid = " + pid);
        }
        // The task is queued on a handler built for the main looper, with a delay of 3000
        // milliseconds.
        new SafeHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the task runs, not when it is posted, so a service
                // recreated in between keeps the process alive.
                if (isExited()) {
                    // killProcess on this process's own pid ends the whole process, which takes
                    // down every other component running in it.
                    android.os.Process.killProcess(pid);
                }
            }
        },3000);
    }

}
