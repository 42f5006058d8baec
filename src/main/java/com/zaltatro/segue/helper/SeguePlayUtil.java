/*
 * Registers KtvServiceProxy callbacks under id 3 (registerRecordListeners) and id 1
 * (registerPlayerListeners), and turns each service event into a message on the handler of the
 * fragment set through setFragment. Before sending, each callback removes any pending message with
 * the same code, so at most one is queued. Error callbacks also show a toast, using the
 * application context when there is no fragment. A process-wide singleton holds the weak fragment
 * reference; the static recordStopped flag is set by record info 10 and cleared by onRecordStart.
 * loadRecordConfig fetches device recording settings, applies them and saves them, and reuses the
 * saved values when the request fails.
 */
package com.zaltatro.segue.helper;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.kugouplayer.KTVAudioManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.dto.sing.scommon.PlayConfig;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.helper.KtvLogger;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.player.PlayConfigProtocol;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;
import com.zaltatro.ktv.framework.service.KtvScoreListener;
import com.zaltatro.ktv.framework.service.PlayerCompletionListener;
import com.zaltatro.ktv.framework.service.PlayerErrorListener;
import com.zaltatro.ktv.framework.service.KtvPitchListener;
import com.zaltatro.ktv.framework.service.KtvSessionCallback;
import com.zaltatro.ktv.framework.service.RecordStartListener;
import com.zaltatro.framework.service.ktv.KtvServiceProxy;
import com.zaltatro.framework.service.ktv.VolumeController;
import com.zaltatro.segue.lead.EarbackManager;

import java.lang.ref.WeakReference;

public class SeguePlayUtil {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static SeguePlayUtil mInstance;
    /**
     * Static rather than per instance; volatile so a write made in a service callback is seen by
     * readers on other threads.
     */
    public volatile static boolean recordStopped = false;
    /**
     * Weak so the singleton does not keep a fragment alive; getFragment yields null before
     * setFragment is called and after the fragment is collected.
     */
    private WeakReference<KtvBaseFragment> fragmentRef;

    private SeguePlayUtil() {
    }

    /**
     * Replaces any earlier fragment, and listeners registered before this call still reach the new
     * one, because every callback looks the fragment up again each time an event arrives.
     */
    public void setFragment(KtvBaseFragment fragment) {
        fragmentRef = new WeakReference<KtvBaseFragment>(fragment);
    }

    /**
     * Double-checked locking: the unlocked first check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating one.
     */
    public static SeguePlayUtil getInstance() {
        if (mInstance == null) {
            synchronized (SeguePlayUtil.class) {
                if (mInstance == null)
                    mInstance = new SeguePlayUtil();
            }
        }
        return mInstance;
    }

    /**
     * 监听录音回调
     */
    public void registerRecordListeners() {
        KtvServiceProxy.setInfoListener(3, new KtvSessionCallback.RecordInfoCallback() {
            @Override
            public void onInfo(int what, int extra) throws RemoteException {
                if (DebugLog.enabled) {
                    KtvLogger.debug("SeguePlayUtil", "onRecordPlayerInfo what:" + what + " extra:" + extra);
                }
                // Info 2 starts segue playback, queries the mix level and position, and reapplies
                // the stored volumes. Info 10 only marks the recording as stopped, and any other
                // code is just logged when debug logging is on.
                if (what == 2) {
                    KtvServiceProxy.startSegue(0, 0, true);
                    KtvServiceProxy.getMixLevel(3, 2);
                    VolumeController.getInstance().applyVolumes(3);
                    KtvServiceProxy.queryPosition(3, 0);
                } else if (what == 10) {
                    recordStopped = true;
                }
            }

        });

        KtvServiceProxy.setErrorListener(3, new PlayerErrorListener.PlayerErrorListenerStub() {
            @Override
            public void onError(int what, int extra) throws RemoteException {
                KtvLogger.debug("SeguePlayUtil", "Record on Error: what " + what + " extra:" + extra);
                KtvLogger.flush();

                // When there is no fragment or no handler, handler stays null and context stays
                // the application context, so the toast still shows but no message is posted.
                Handler handler = null;
                Context context = KGCommonApplication.getContext();
                if (getFragment() != null && getFragment().getHandler() != null) {
                    handler = getFragment().getHandler();
                    context = getFragment().getContext();
                    // Removing pending 168 first leaves at most one error message queued, carrying
                    // the latest what and extra as arg1 and arg2.
                    handler.removeMessages(168);
                    handler.sendMessage(handler.obtainMessage(168, what, extra));
                }

                // The early return means this case shows exactly one toast and skips the chain
                // below.
                if (what == 8) {
                    // 此处多为录音权限异常，提示用户开启
                    ToastUtils.show(context, "请开启APP的录音权限");
                    return;
                }

                // Codes 1, 2, 4 and 7 each get their own toast; every other code, including 0 and
                // negative values, gets the last, generic toast.
                if (what == 1) {
                    ToastUtils.show(context, "文件不存在");
                } else if (what == 2) {
                    ToastUtils.show(context, "不支持的格式");
                } else if (what == 4) {
                    ToastUtils.show(context, "数据流错误");
                } else if (what == 7) {
                    ToastUtils.show(context, "未知错误");
                } else {
                    ToastUtils.show(context, "音频文件读取失败，请重试");
                }
            }
        });

        KtvServiceProxy.setCompletionListener(3, new PlayerCompletionListener.PlayerCompletionListenerStub() {
            @Override
            public void onCompletion() throws RemoteException {
                if (DebugLog.enabled) {
                    KtvLogger.debug("SeguePlayUtil", "record onCompletion");
                }

                // Same remove-then-send pattern: message 161 is posted only when both the fragment
                // and its handler exist, otherwise the event is dropped.
                if (getFragment() != null && getFragment().getHandler() != null) {
                    getFragment().getHandler().removeMessages(161);
                    getFragment().getHandler().sendEmptyMessage(161);
                }
            }
        });

        KtvServiceProxy.setStartRecordListener(new RecordStartListener.RecordStartCallback() {
            @Override
            public void onRecordStart() throws RemoteException {
                KtvLogger.debug("SeguePlayUtil","开始录音");
                // Cleared before the liveness check, so the flag resets even when no live fragment
                // is attached.
                recordStopped = false;
                // A missing or dead fragment skips both the player reset and message 162.
                if (null==getFragment()||!getFragment().isAlive()){
                    return;
                }

                // The reset argument is 1 with headphones on and 0 without, as the headset-plug
                // receiver resets the player.
                KtvServiceProxy.resetPlayer(DisplayUtil.isHeadsetOn(getFragment().getContext()) ? 1 : 0);

                getFragment().getHandler().removeMessages(162);
                getFragment().getHandler().sendEmptyMessage(162);
            }
        });

        KtvServiceProxy.setPreparedListener(3, new KtvPitchListener.RecordPreparedCallback() {
            @Override
            public void onPrepared() throws RemoteException {
                if (DebugLog.enabled) {
                    KtvLogger.debug("SeguePlayUtil", "record onPrepared");
                }

                if (getFragment() != null && getFragment().getHandler() != null) {
                    getFragment().getHandler().removeMessages(163);
                    getFragment().getHandler().sendEmptyMessage(163);
                }
            }
        });

        KtvServiceProxy.setStopListener(3, new KtvScoreListener.PlayerEventCallback() {
            @Override
            public void onStop() throws RemoteException {
                if (getFragment() != null && getFragment().getHandler() != null) {
                    getFragment().getHandler().removeMessages(164);
                    getFragment().getHandler().sendEmptyMessage(164);
                }
            }
        });
    }

    /**
     * 设置音源回调
     */
    public void registerPlayerListeners() {
        // Player prepared on id 1 sets the volume level to 0 and queries the position before the
        // fragment gets message 165.
        KtvServiceProxy.setPreparedListener(1, new KtvPitchListener.RecordPreparedCallback() {
            @Override
            public void onPrepared() throws RemoteException {
                if (DebugLog.enabled) {
                    KtvLogger.debug("SeguePlayUtil", "player onPrepare");
                }
                KtvServiceProxy.setVolumeLevel(0);
                KtvServiceProxy.queryPosition(1, 0);

                if (getFragment() != null && getFragment().getHandler() != null) {
                    getFragment().getHandler().removeMessages(165);
                    getFragment().getHandler().sendEmptyMessage(165);
                }
            }
        });


        KtvServiceProxy.setCompletionListener(1, new PlayerCompletionListener.PlayerCompletionListenerStub() {
            @Override
            public void onCompletion() throws RemoteException {
                if (DebugLog.enabled) {
                    KtvLogger.debug("SeguePlayUtil", "player onCompletion");
                }

                if (getFragment() != null && getFragment().getHandler() != null) {
                    getFragment().getHandler().removeMessages(166);
                    getFragment().getHandler().sendEmptyMessage(166);
                }
            }
        });

        KtvServiceProxy.setErrorListener(1, new PlayerErrorListener.PlayerErrorListenerStub() {
            @Override
            public void onError(int what, int extra) throws RemoteException {
                // Unlike the record error path, this one returns without logging or a toast when
                // the fragment is missing or not alive, so the null check below only guards the
                // handler.
                if (getFragment() == null || !getFragment().isAlive()) {
                    return;
                }

                KtvLogger.debug("SeguePlayUtil", "player on Error: what " + what + " extra:" + extra);
                KtvLogger.flush();

                Handler handler = null;
                Context context = KGCommonApplication.getContext();
                if (getFragment() != null && getFragment().getHandler() != null) {
                    handler = getFragment().getHandler();
                    context = getFragment().getContext();
                    // Message 2578 differs from the record path's 168, so the fragment can tell
                    // player errors from record errors; what and extra go in arg1 and arg2.
                    handler.removeMessages(2578);
                    handler.sendMessage(handler.obtainMessage(2578, what, extra));
                }

                if (what == 1) {
                    ToastUtils.show(context, "文件不存在");
                } else if (what == 2) {
                    ToastUtils.show(context, "不支持的格式");
                } else if (what == 4) {
                    ToastUtils.show(context, "数据流错误");
                } else if (what == 7) {
                    ToastUtils.show(context, "未知错误");
                } else {
                    // An unmatched code shows a toast that includes the raw what value.
                    ToastUtils.show(context, "播放失败：what " + what);
                }
            }
        });

        KtvServiceProxy.setStopListener(1, new KtvScoreListener.PlayerEventCallback() {
            @Override
            public void onStop() throws RemoteException {
                if (getFragment() != null && getFragment().getHandler() != null) {
                    getFragment().getHandler().removeMessages(167);
                    getFragment().getHandler().sendEmptyMessage(167);
                }
            }
        });
        KtvServiceProxy.setInfoListener(1, new KtvSessionCallback.RecordInfoCallback() {
            @Override
            public void onInfo(int what, int extra) throws RemoteException {
                // Only the pair what 2 with extra 2 triggers a mix level query on id 1; every
                // other info event is ignored.
                if (what == 2 && extra == 2) {
                    KtvServiceProxy.getMixLevel(1, 2);
                }
            }
        });
    }

    public void unregisterListeners() {

        // The service is released first, then every listener set by the two register methods (ids
        // 1 and 3, plus the record start listener) is reset to null.
        KtvServiceProxy.release();

        KtvServiceProxy.setPreparedListener(1, null);
        KtvServiceProxy.setCompletionListener(1, null);
        KtvServiceProxy.setErrorListener(1, null);
        KtvServiceProxy.setStopListener(1, null);
        KtvServiceProxy.setInfoListener(1, null);

        KtvServiceProxy.setPreparedListener(3, null);
        KtvServiceProxy.setInfoListener(3, null);
        KtvServiceProxy.setCompletionListener(3, null);
        KtvServiceProxy.setStartRecordListener(null);
        KtvServiceProxy.setErrorListener(3, null);
        KtvServiceProxy.setStopListener(3, null);

    }

    /**
     * 加载不同设备的录音配置参数
     */
    public void loadRecordConfig() {
        // Collects the user id, the device uuid, the brand (empty when Build.BRAND is null) and
        // the app version code; uuid and brand are encoded before the request.
        long kugouId = GlobalUser2.getKugouUserId();
        String uuid = DisplayUtil.getUuid();
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        Context context = KGCommonApplication.getContext();
        String version = Integer.toString(DisplayUtil.getVersionCode(context));
        String encodeUUID = DisplayUtil.encode(uuid);
        String encodeBrand = DisplayUtil.encode(brand);
        // The literal 1 is a fixed request argument. On success the config is applied and saved;
        // on failure the last saved values are reapplied.
        new PlayConfigProtocol(context).loadPlayConfig(encodeBrand, encodeUUID, version, 1, kugouId, new PlayConfigProtocol.PlayConfigCallback() {
            @Override
            public void onSuccess(PlayConfig o) {
                PlayConfig config = o;
                applyConfig(config);
            }

            // A null config skips applying and saving, but EarbackManager.applySampleRate still
            // runs, so the sample rate step happens on every successful response.
            public void applyConfig(PlayConfig config) {
                if (config != null) {
                    applyRecordConfig(config.getFrameCounts(), config.getVolumeExtraLevel(), config.getUseSample(), config.getIsCloseEarback());

                    // onFail reads back the first four keys; keyRecordHeadsetTips is saved here
                    // but not read there.
                    PreferenceUtil.save("keyRecordFrameCount",config.getFrameCounts());
                    PreferenceUtil.save("keyRecordVoiceTimes", config.getVolumeExtraLevel());
                    PreferenceUtil.save("keyRecordEarbackParam",config.getIsCloseEarback());
                    PreferenceUtil.save("keyRecordSampleParam", config.getUseSample());
                    PreferenceUtil.save("keyRecordHeadsetTips",config.getNoHeadsetTips());
                }
                EarbackManager.applySampleRate(context);
            }

            @Override
            public void onFail(int errCode, String errMsg, ProtocolError error) {
                // Code and message are joined with no separator, so 404 and "x" log as "404x".
                DebugLog.taggedError("SeguePlayUtil",errCode + errMsg);
                // Each saved value defaults to 0 if it was never stored.
                // EarbackManager.applySampleRate is not called on this path.
                int frameCount = PreferenceUtil.getInt("keyRecordFrameCount", 0);
                int voiceTime = PreferenceUtil.getInt("keyRecordVoiceTimes", 0);
                int earback = PreferenceUtil.getInt("keyRecordEarbackParam", 0);
                int useSample = PreferenceUtil.getInt("keyRecordSampleParam", 0);
                applyRecordConfig(frameCount,voiceTime,useSample,earback);
            }
        });
    }

    /**
     * 应用录音配置参数
     */
    private void applyRecordConfig(int recordMode,int seekPosition,int useSample,int earback){
        // Callers pass the frame count as recordMode and the volume extra level as seekPosition;
        // useSample feeds both setMixVolume and KTVAudioManager.setForceUseSample.
        KtvServiceProxy.setRecordMode(recordMode);
        KtvServiceProxy.setSeekPosition(seekPosition);
        KtvServiceProxy.setMixVolume(useSample);
        KTVAudioManager.setForceUseSample(useSample);
        KTVAudioManager.setForceCloseEarback(earback);
    }

    /**
     * Callers fetch the fragment again on every use instead of keeping it, so a collected fragment
     * shows up as null rather than a stale reference.
     */
    private KtvBaseFragment getFragment() {
        if (fragmentRef != null) {
            return fragmentRef.get();
        }
        return null;
    }

}
