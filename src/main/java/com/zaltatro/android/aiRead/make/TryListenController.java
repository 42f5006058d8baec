/*
 * Process-wide singleton that runs song previews for a song-picking fragment and hands the chosen
 * song back over EventBus. scheduleTryListen queues a TRY_LISTEN instruction and drops any that
 * are still pending. InstructionHandler then runs startTryListenFlow, which checks the fragment
 * and network, pauses playback, shows a loading dialog through MessageHandler, and starts or stops
 * the preview. PlayerCallback hides that dialog again when a preview starts, or when it ends with
 * status 4. release unregisters the callback and drops the instance, so the next getInstance
 * builds a new one.
 */
package com.zaltatro.android.aiRead.make;

import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.aiRead.delegate.SongSelectedEvent;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongHelper;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongPlayManager;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongTryListenCache;
import com.zaltatro.android.app.msgchat.sharesong.TryListenStateEvent;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.android.netmusic.radio.runner.GpsHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.instruction.BaseInstructionHandler;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 试听控制器
 */
public class TryListenController {
    /**
     * volatile for the double-checked locking in getInstance; release sets it back to null.
     */
    private static volatile TryListenController instance = null;
    /**
     * Host screen used for toasts, dialogs and finish. Callers must set it before dispatchSong or
     * scheduleTryListen, because checkPlayable fails while it is null.
     */
    private DelegateFragment fragment;

    /**
     * Copied into every SongSelectedEvent that dispatchSong posts.
     */
    private int playSource;

    /**
     * One callback object per controller; it is passed to every preview start and unregistered in
     * release.
     */
    private KuqunPlayerCallback playerCallback = new PlayerCallback();
    /**
     * Cleared by release so that both handlers ignore any work that arrives after the controller
     * is dropped.
     */
    private boolean active = true;

    private InstructionHandler instructionHandler;
    private MessageHandler messageHandler;

    private TryListenController() {
        // Both handlers hold the controller only through weak references, so queued work does not
        // keep a released instance alive.
        instructionHandler = new InstructionHandler(getClass().getName(), this);
        messageHandler = new MessageHandler(this);
    }

    /**
     * 实例
     *
     * @return
     */
    public static TryListenController getInstance() {
        if (instance == null) {
            synchronized (TryListenController.class) {
                if (instance == null) {
                    instance = new TryListenController();
                }
            }
        }
        return instance;
    }

    /**
     * 设置播放来源
     *
     * @param playSource
     */
    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    public static void release() {
        if (instance != null) {
            instance.active = false;
            // The callback is captured before instance is set to null, because the background task
            // runs later.
            final KuqunPlayerCallback callback = instance.playerCallback;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PlaybackServiceUtil.unregistVoicePlayCallback(callback);
                }
            });
            instance = null;
            ShareSongPlayManager.release();
            ShareSongTryListenCache.clear();
        }
    }

    private boolean isFragmentAlive() {
        return fragment != null && fragment.isAlive();
    }

    private boolean isActive() {
        return active;
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    private class PlayerCallback extends KuqunPlayerCallback {
        PlayerCallback() {
            super(1);
        }

        @Override
        public void onVoicePlayStart(String songHash, boolean isTryPlay) throws RemoteException {
            EventBus.getDefault().post(new TryListenStateEvent());
            messageHandler.sendSecondaryAction();
        }

        @Override
        public void onVoicePlayEnd(String songHash, int playerStatus, boolean isPlay, int percent) throws RemoteException {
            EventBus.getDefault().post(new TryListenStateEvent());
            // Only status 4 hides the loading dialog; any other end status only posts the state
            // event.
            if (playerStatus == 4) {
                messageHandler.sendSecondaryAction();
            }
        }
    }

    private void showNetworkErrorTip() {
        if (fragment != null && fragment.isAlive()) {
            fragment.showFailToast("网络不佳，请重试");
        }
    }

    /**
     * Reached from MessageHandler's TOAST case. Code 1 and code 2 each choose a fixed message; any
     * other code shows nothing.
     */
    private void showCopyrightToast(int errorCode) {
        if (fragment != null && fragment.isAlive()) {
            if (errorCode == 1) {
                fragment.showToast("版权方不给我们这首歌了，分享别的歌曲吧。");
            } else if (errorCode == 2) {
                fragment.showToast("应版权方要求，试听本歌曲需付费。");
            }
        }
    }

    /**
     * 选歌弹框提交歌曲事件
     *
     * @param kgSong
     */
    private void postSongEventAndFinish(KGSong kgSong) {
        // 回传歌曲事件
        SongSelectedEvent songSelectedEvent = new SongSelectedEvent(kgSong, playSource);
        EventBus.getDefault().post(songSelectedEvent);
        // The fragment is finished straight after posting; dispatchSong has already checked that
        // it is alive.
        finishFragment(fragment);
    }

    private void finishFragment(DelegateFragment fragment) {
        fragment.finish();
    }

    /**
     * 提交选歌结果的统一方法
     *
     * @param kgSong
     */
    public void dispatchSong(KGSong kgSong) {
        // A dead fragment or a missing network stops the dispatch, so no event is posted and the
        // screen stays open.
        if (!checkPlayable()) {
            return;
        }
        postSongEventAndFinish(kgSong);
    }

    /**
     * 安排一次试听，未处理的旧任务会被移除
     */
    public void scheduleTryListen(KGSong kgSong) {
        // When taps come faster than the handler runs, only the latest queued song is previewed;
        // an instruction already running is not affected.
        instructionHandler.removeInstructions(InstructionHandler.TRY_LISTEN);
        instructionHandler.sendInstruction(instructionHandler.obtainInstruction(InstructionHandler.TRY_LISTEN, kgSong));
    }

    private void startTryListenFlow(KGSong kgSong) {
        clearState();
        if (!checkPlayable()) {
            return;
        }
        PlaybackServiceUtil.pause();
        // The loading dialog shown here is hidden by a secondary action from toggleTryListen or
        // from PlayerCallback.
        messageHandler.sendPrimaryAction();
        toggleTryListen(kgSong);
    }


    private void toggleTryListen(KGSong kgSong) {
        // When a continue-play prompt is needed, promptContinuePlay returns false after showing a
        // dialog. That dialog's confirm button starts this preview itself as task type 2, so here
        // the loading dialog is only hidden.
        if (promptContinuePlay(2, kgSong.toKGMusic())) {
            // Picking the song that is already being previewed stops the preview instead of
            // restarting it.
            if (TextUtils.equals(kgSong.getSongKey(), ShareSongHelper.getCurrentSongKey())) { // 同一首歌，暂停
                PlaybackServiceUtil.stopTryListen(false);
                messageHandler.sendSecondaryAction();
            } else { // 开始试听
                PlaybackServiceUtil.startTryListenKGMusic(kgSong.toKGMusic(), playerCallback);
            }
        } else {
            messageHandler.sendSecondaryAction();
        }
    }

    /**
     * 检查可播放性
     *
     * @return
     */
    public boolean checkPlayable() {
        // The checks run in order: a live fragment, then the device network (with a toast), then
        // the EnvManager online state (with an offline prompt that can open network settings). The
        // first failure returns false.
        if (!isFragmentAlive()) {
            return false;
        }

        // 无网
        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
            fragment.showToast(R.string.c2a);
            return false;
        }

        if (!EnvManager.isOnline()) {
            fragment.showOfflinePrompt(new Runnable() {
                public void run() {
                    DisplayUtils.openNetworkSettings(fragment.getActivity());
                }
            });
            return false;
        }

        return true;

    }

    /**
     * 对于网络播放，弹窗提示
     *
     * @param taskType
     * @param data
     * @return
     */
    public boolean promptContinuePlay(final int taskType, final Object data) {
        // Returns true when no prompt is needed. Otherwise it shows a confirm dialog and returns
        // false, and the play then happens in the dialog's click.
        if (DisplayUtils.isContinuePlayNeeded(fragment.getActivity())) {
            DisplayUtils.showConfirmDialog(fragment.getActivity(), "继续播放", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    // Type 1 resumes the current preview. Type 2 starts data as a KGMusic with
                    // this controller's callback. Any other type does nothing.
                    switch (taskType) {
                        case 1:
                            PlaybackServiceUtil.startCurTryListen();
                            break;
                        case 2:
                            PlaybackServiceUtil.startTryListenKGMusic((KGMusic) data, playerCallback);
                            break;
                    }
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 清理状态
     */
    private void clearState() {

    }

    static class InstructionHandler extends BaseInstructionHandler {

        public static final int TRY_LISTEN = 1;

        private final WeakReference<TryListenController> owner;

        public InstructionHandler(String name, TryListenController owner) {
            super(name);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            final TryListenController controller = owner.get();
            // Instructions queued before release are dropped once active is false or the
            // controller has been collected.
            if (controller == null || !controller.isActive()) {
                return;
            }
            switch (instruction.type) {

                case TRY_LISTEN: {
                    // Instructions without a song are ignored.
                    if (instruction.data != null) {
                        controller.startTryListenFlow((KGSong) instruction.data);
                    }
                    break;
                }

            }
        }
    }


    static class MessageHandler extends SafeHandler {

        private static final int TOAST = 1;
        private static final int NETWORK_ERROR = 2;
        private static final int ACTION = 3;

        private static final int ACTION_PRIMARY = 1;
        private static final int ACTION_SECONDARY = 2;

        private final WeakReference<TryListenController> owner;

        public MessageHandler(TryListenController owner) {
            // Bound to the main looper, so the loading dialog and toasts are handled on the UI
            // thread whatever thread sends the message.
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            TryListenController controller = owner.get();
            if (controller == null || !controller.isActive()) {
                return;
            }
            switch (msg.what) {

                case TOAST: {
                    // TOAST and NETWORK_ERROR first queue a secondary action, so the loading
                    // dialog is hidden after the message is shown.
                    sendSecondaryAction();
                    controller.showCopyrightToast(msg.arg1);
                    break;
                }

                case NETWORK_ERROR: {
                    sendSecondaryAction();
                    controller.showNetworkErrorTip();
                    break;
                }

                case ACTION: {
                    if (!controller.isFragmentAlive()) {
                        break;
                    }
                    try {
                        // arg1 chooses whether the fragment's loading dialog is shown
                        // (ACTION_PRIMARY) or hidden (ACTION_SECONDARY); anything thrown is logged
                        // and swallowed.
                        if (msg.arg1 == ACTION_PRIMARY) {
                            controller.fragment.showLoadingDialog();
                        } else if (msg.arg1 == ACTION_SECONDARY) {
                            controller.fragment.dismissLoadingDialog();
                        }
                    } catch (Throwable t) {
                        GpsHelper.logError("torahlog", t);
                    }
                    break;
                }

            }
        }

        public void sendPrimaryAction() {
            sendMessage(obtainMessage(ACTION, ACTION_PRIMARY, 0));
        }

        public void sendSecondaryAction() {
            sendMessage(obtainMessage(ACTION, ACTION_SECONDARY, 0));
        }

    }
}
