/*
 * Runs in-game voice chat between the player and one opponent. Attaching the mic layout checks for
 * the ANDROIDZEGO plugin and downloads it if needed. The main-looper handler then initializes the
 * SDK by reflection and joins a room named from both account IDs. Mic and sound switches are
 * persisted in MiniAppConfig and pushed to both the layout and the plugin through handler message
 * 6. The flags pluginChecking, pluginReady and roomJoined stop repeated work, and release cancels
 * the check and drops queued messages.
 */
package com.zaltatro.android.app.miniapp.main.page.game.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zaltatro.android.app.miniapp.GameRoomState;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.main.page.game.entity.GameUserEntity;
import com.zaltatro.android.app.miniapp.main.process.account.GameUserIdMapper;
import com.zaltatro.android.app.miniapp.utils.MiniAppConfig;
import com.zaltatro.android.app.miniapp.utils.ZegoSdkSwitch;
import com.zaltatro.android.app.miniapp.widget.game.MicStateLayout;
import com.zaltatro.android.support.plugin.PluginManager;
import com.zaltatro.android.zego.api.ZegoPlugin;
import com.zaltatro.android.zego.api.ZegoPluginCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import net.wequick.small.a.k;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 描述：语音
 */
public class GameMicManager {

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    static class InstanceHolder {
        static final GameMicManager INSTANCE = new GameMicManager();
    }

    public static GameMicManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MicHandler handler;

    /**
     * The constructor is private, so the singleton is the only instance.
     */
    private GameMicManager() {
        AppUtils.checkInit();
        handler = new MicHandler(this);
    }

    /**
     * Posts to the main looper, so every case below runs on the UI thread. It holds the manager
     * weakly and returns early if the manager is gone.
     */
    private static class MicHandler extends Handler {
        private WeakReference<GameMicManager> ownerRef;

        private MicHandler(GameMicManager owner) {
            super(Looper.getMainLooper());
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            GameMicManager owner = ownerRef.get();
            if (owner == null) return;

            switch (msg.what) {
                case 1: // plugin already downloaded
                    // The success toast shows only in debug builds.
                    if (DebugLog.DEBUG) {
                        ToastUtils.show(owner.getContext2(), "插件已经成功下载");
                    }
                    break;
                case 2: // not enough storage
                    ToastUtils.show(owner.getContext2(), "没有足够的存储空间");
                    break;
                case 3: // plugin download or SDK init failed
                    // Clearing the flag lets the next attachLayout start a new plugin check.
                    owner.pluginChecking = false;
                    if (DebugLog.DEBUG) {
                        ToastUtils.show(owner.getContext2(), "插件下载失败");
                    }
                    break;
                case 4: // INIT SDK
                    // A joined room needs no second init. A failed join leaves roomJoined false,
                    // so this message can run the init again.
                    if (owner.roomJoined) {
                        break;
                    }
                    Runnable init = new Runnable() {
                        @Override
                        public void run() {
                            GameMicManager owner = ownerRef.get();
                            if (owner == null) return;
                            // Takes Math.abs of the user ID string's hash, e.g. -123 becomes 123,
                            // and uses it as the SDK user ID and in the display name GameMic-123.
                            int uid = Math.abs(String.valueOf(UserPrefs.getValidUserId()).hashCode());
                            owner.initZegoSdk(String.valueOf(uid), String.format(Locale.CHINA, "GameMic-%d", uid));
                        }
                    };
                    // With auto-connect on, the mic will open on join, so record permission is
                    // requested first and init runs only if it is granted. Otherwise init runs at
                    // once.
                    boolean autoConnect = MiniAppConfig.getInstance().getBoolean("miniapp_mic_auto_connect", false);
                    if (autoConnect) {
                        MicPermissionHelper.requestRecordPermission(owner.getContext2(), init);
                    } else {
                        init.run();
                    }
                    break;
                case 5: // stop streaming
                    owner.stopStreaming();
                    break;
                case 6: // SET STATE
                    // Once a plugin exists, the current switches are mirrored onto the layout and
                    // the SDK. Before that, an SDK init (message 4) is queued instead, and it
                    // passes the switches to joinRoom.
                    if (owner.zegoPlugin != null) {
                        MicStateLayout layout = owner.layoutRef != null ? owner.layoutRef.get() : null;
                        if (layout != null) {
                            layout.setMicOpen(owner.micAutoConnect);
                            layout.setSoundOpen(owner.soundConnect);
                        }
                        owner.zegoPlugin.setMicAndSound(owner.micAutoConnect, owner.soundConnect);
                    } else {
                        // Removing before sending keeps at most one init message queued.
                        owner.handler.removeMessages(4);
                        owner.handler.sendEmptyMessage(4);
                    }
                    break;
            }
        }
    }


    /**
     * Weak, so the singleton does not keep the game view alive. It is null until attachLayout.
     */
    private WeakReference<MicStateLayout> layoutRef;
    private Subscription subscription;

    private final Object lock = new Object();
    /**
     * Current switch values, loaded from MiniAppConfig in attachLayout and written back by the
     * toggle methods.
     */
    private boolean micAutoConnect = false;
    private boolean soundConnect = false;
    /**
     * Set only after the reflective init succeeds, so a skipped or failed init runs again on the
     * next message 4.
     */
    private boolean pluginInitialized = false;
    private boolean roomJoined = false;
    private RoomId roomId;
    private ZegoPlugin zegoPlugin;

    /**
     * pluginChecked marks that attachLayout got past the SDK switch, pluginReady records whether
     * the plugin is usable, and pluginChecking blocks overlapping checks.
     */
    private boolean pluginChecked = false;
    private boolean pluginReady = false;
    private boolean pluginChecking = false;
    /**
     * Positions received while no layout was attached, replayed by attachLayout.
     */
    private int pendingMicState;
    private HeadPosEntity pendingSelfPos;
    private HeadPosEntity pendingOtherPos;

    public boolean isPluginChecked() {
        return pluginChecked;
    }

    public boolean isPluginReady() {
        return pluginReady;
    }

    public void attachLayout(MicStateLayout layout) {
        this.layoutRef = new WeakReference<>(layout);
        // With the SDK switched off, the layout is hidden, the flags are cleared and no plugin
        // check starts.
        if (!ZegoSdkSwitch.isZegoSdkEnabled()) {
            layout.setVisibility(View.GONE);
            this.pluginReady = false;
            this.pluginChecked = false;
            return;
        }
        // Replays positions that updateMicState stored earlier. Both positions must be present.
        if (pendingSelfPos != null && pendingOtherPos != null) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("kg_miniapp", "gamemic " + "checkMicPlugin: " + pendingSelfPos);
            }
            layout.setMineMicPosition(pendingMicState, pendingSelfPos);
            layout.setOtherMicPosition(pendingMicState, pendingOtherPos);
        }
        this.pluginChecked = true;

        // When nothing is stored yet, the mic defaults to off and sound to on.
        boolean micAutoConnect = MiniAppConfig.getInstance().getBoolean("miniapp_mic_auto_connect", false);
        boolean soundConnect = MiniAppConfig.getInstance().getBoolean("miniapp_sound_connect", true);
        this.micAutoConnect = micAutoConnect;
        this.soundConnect = soundConnect;

        // Only one plugin check runs at a time. The flag is cleared by the rx result, by an rx
        // error, by message 3 and by release.
        if (pluginChecking) {
            return;
        }
        pluginChecking = true;
        loadPluginAsync();
    }

    /**
     * Prefers the layout's own context for toasts and falls back to the application context when
     * no layout is attached or it has been collected.
     */
    private Context getContext2() {
        if (layoutRef != null && layoutRef.get() != null) {
            return layoutRef.get().getContext();
        }
        return KGCommonApplication.getContext();
    }

    // ========== 异步插件下载 ==========
    private volatile DownloadGuard downloadGuard;

    /**
     * The map runs when subscribe is called, on the calling thread, and only the result is
     * delivered on an io thread. True means the plugin can be used now. False means a download was
     * started, refused or failed.
     */
    private void loadPluginAsync() {
        subscription = rx.Observable.just(net.wequick.small.g_2.ANDROIDZEGO)
                .map(new Func1<net.wequick.small.g_2, Boolean>() {
                    @Override
                    public Boolean call(net.wequick.small.g_2 value) {
                        // A plugin that can already be loaded is handed to net.wequick.small.a.f_2
                        // and reported usable. Otherwise ensurePluginDownloaded decides the
                        // result.
                        boolean ok = PluginManager.canLoadPlugin(value);
                        if (DebugLog.DEBUG) {
                            DebugLog.debug("kg_miniapp", "zego plugin canUsePlugin: " + ok);
                        }
                        if (ok) {
                            net.wequick.small.a.f_2.a(KGCommonApplication.getContext()).b(value);
                            return true;
                        }
                        return ensurePluginDownloaded(value);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean usable) {
                        // When the plugin is usable, the room ID is built before init is queued,
                        // because initZegoSdk installs the no-op plugin when there is no room ID.
                        pluginChecking = false;
                        pluginReady = usable;
                        if (usable) {
                            buildRoomId();
                            handler.sendEmptyMessage(4);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        DebugLog.printException(e);
                        pluginChecking = false;
                    }
                });
    }

    /**
     * Turning the mic on also turns sound on, and toggleSound turns the mic off along with sound,
     * so these toggles never leave the mic open while sound is off.
     */
    public void toggleMicAutoConnect() {
        if (micAutoConnect) {
            micAutoConnect = false;
        } else {
            micAutoConnect = true;
            soundConnect = true;
        }
        MiniAppConfig.getInstance().putBoolean("miniapp_mic_auto_connect", micAutoConnect);
        MiniAppConfig.getInstance().putBoolean("miniapp_sound_connect", soundConnect);
        scheduleMicStateUpdate();
    }

    /**
     * Coalesces rapid toggles into one pending message 6.
     */
    private void scheduleMicStateUpdate() {
        handler.removeMessages(6);
        handler.sendEmptyMessage(6);
    }

    /**
     * Pushes positions straight to an attached layout. Otherwise only the latest set is kept, for
     * attachLayout to replay.
     */
    public void updateMicState(int micState, HeadPosEntity selfPos, HeadPosEntity otherPos) {
        MicStateLayout layout = layoutRef != null ? layoutRef.get() : null;
        if (layout != null) {
            layout.setMineMicPosition(micState, selfPos);
            layout.setOtherMicPosition(micState, otherPos);
        } else {
            this.pendingMicState = micState;
            this.pendingSelfPos = selfPos;
            this.pendingOtherPos = otherPos;
        }
    }

    public void toggleSound() {
        if (soundConnect) {
            soundConnect = false;
            micAutoConnect = false;
        } else {
            soundConnect = true;
        }
        MiniAppConfig.getInstance().putBoolean("miniapp_mic_auto_connect", micAutoConnect);
        MiniAppConfig.getInstance().putBoolean("miniapp_sound_connect", soundConnect);
        scheduleMicStateUpdate();
    }

    /**
     * Orders the two decoded IDs smallest first, so both players get the same name. For self 42
     * and opponent 17 this gives 17-with-42, and the opponent's device, with self 17 and other 42,
     * gives 17-with-42 too.
     */
    private void buildRoomId() {
        // The game ID, held in a local named roomId, is the first argument to decodeAccountId for
        // both users.
        int roomId = MiniAppManager.getInstance().getAppSession().getState().getGameId();
        GameRoomState state = MiniAppManager.getInstance().getAppSession().getState().getAppRunState();
        GameUserEntity selfEntity = state.getCurrentUser();
        // Only the first opponent is used, and at least one opponent must exist.
        GameUserEntity otherEntity = state.getOpponents().get(0);
        long selfId = GameUserIdMapper.decodeAccountId(roomId, selfEntity.gameUserId);
        long otherId = GameUserIdMapper.decodeAccountId(roomId, otherEntity.gameUserId);
        String idStr;
        if (selfId > otherId) {
            idStr = String.format(Locale.CHINA, "%d-with-%d", otherId, selfId);
        } else {
            idStr = String.format(Locale.CHINA, "%d-with-%d", selfId, otherId);
        }
        if (DebugLog.DEBUG) {
            DebugLog.debug("kg_miniapp", "gamemic " + "roomid: " + idStr);
        }
        this.roomId = new RoomId(idStr);
    }

    /**
     * Returns true only when the plugin is already ready. Otherwise it starts a check whose
     * callback may start a download and returns false, and the download listener later sets
     * pluginReady.
     */
    private boolean ensurePluginDownloaded(final net.wequick.small.g_2 plugin) {
        if (PluginManager.isPluginReady(plugin)) {
            handler.sendEmptyMessage(1);
            return true;
        }
        PluginManager.getInstance().checkPlugin(plugin, new k.c_2() {
            @Override
            public void a(long fileSize) {
                if (DebugLog.DEBUG) {
                    DebugLog.debug("kg_miniapp", "onReady --- fileSize:" + fileSize);
                }
                // The size is treated as bytes and cut to whole megabytes by integer division. For
                // example, 15,000,000 becomes 14, so the download starts when at least 14 are
                // reported free.
                if (DisplayUtils.getAvailableStorageMb() < fileSize / 1024 / 1024) {
                    handler.sendEmptyMessage(2);
                } else {
                    // The lock covers lazy creation and the busy check. startDownload repeats that
                    // check under the guard's own lock, so a second callback cannot start a
                    // parallel download.
                    synchronized (lock) {
                        if (downloadGuard == null) {
                            downloadGuard = new DownloadGuard();
                        }
                        if (downloadGuard.isDownloading()) return;
                    }
                    downloadGuard.startDownload(plugin, downloadListener);
                }
            }

            @Override
            public void a(k.d_2 result) {
                if (DebugLog.isErrorEnabled()) {
                    DebugLog.error("kg_miniapp", "checkCanDownloadZego onException --- result:" + result);
                }
                // Message 3 clears pluginChecking on the main thread.
                handler.sendEmptyMessage(3);
            }
        });
        return false;
    }

    private net.wequick.small.a.e_2.a_2 downloadListener = new net.wequick.small.a.e_2.a_2() {
        @Override
        public void a(KGDownloadJob job) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("kg_miniapp", "zego plugin download onStart");
            }
        }

        @Override
        public void a(long soFar, long total) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("kg_miniapp", "zego plugin download onProgress: " + soFar);
            }
        }

        @Override
        public void a() {
            // Without an attached layout, completion is ignored: the plugin is not marked ready
            // and the guard is not reset.
            if (layoutRef == null || layoutRef.get() == null) return;
            if (DebugLog.DEBUG) {
                DebugLog.debug("kg_miniapp", "zego plugin download onComplete");
            }
            // Follows the same steps as the success path of loadPluginAsync: hand the plugin to
            // the framework, mark it ready, free the guard, build the room ID, then queue init.
            net.wequick.small.a.f_2.a(KGCommonApplication.getContext()).b(net.wequick.small.g_2.ANDROIDZEGO);
            pluginReady = true;
            downloadGuard.reset();
            buildRoomId();
            handler.sendEmptyMessage(4);
        }

        @Override
        public void a(java.lang.String error, int code) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("kg_miniapp", "zego plugin download onError");
            }
            // Error only frees the guard and leaves pluginReady false, so a later attachLayout
            // check can try again.
            downloadGuard.reset();
        }

        @Override
        public void b() {
            if (DebugLog.DEBUG) {
                DebugLog.debug("kg_miniapp", "zego plugin download onStop");
            }
            downloadGuard.reset();
        }
    };

    /**
     * Runs from message 4 on the main thread. Without a room ID it installs the no-op plugin and
     * leaves pluginInitialized false, so a later call can still run the real init.
     */
    private void initZegoSdk(String uid, String name) {
        if (roomId == null) {
            zegoPlugin = new NoopZegoPlugin();
            return;
        }
        try {
            if (!pluginInitialized) {
                // The SDK class is looked up by name, and its static initSDK(uid, name) returns
                // the ZegoPlugin. This happens at most once per successful init.
                Class<?> clazz = Class.forName("com.zaltatro.android.zego.forgame.ZegoGameUtil");
                java.lang.reflect.Method initMethod = clazz.getDeclaredMethod("initSDK", String.class, String.class);
                zegoPlugin = (ZegoPlugin) initMethod.invoke(null, uid, name);
                zegoPlugin.setCallback(zegoCallback);
                pluginInitialized = true;
            }
            if (zegoPlugin != null) {
                // The plugin's return value sets roomJoined, which message 4 checks before running
                // init.
                roomJoined = zegoPlugin.joinRoom(micAutoConnect, soundConnect, roomId.getRoomId());
            }
        } catch (Exception e) {
            // Any failure, such as a missing class or an init or join error, sends message 3 and
            // installs the no-op plugin, so later calls on zegoPlugin do nothing.
            DebugLog.printException(e);
            handler.sendEmptyMessage(3);
            zegoPlugin = new NoopZegoPlugin();
        }
    }

    /**
     * Leaves the room, logging and ignoring errors, and clears roomJoined so the next message 4
     * joins again.
     */
    public void stopStreaming() {
        if (zegoPlugin != null) {
            try {
                zegoPlugin.leaveRoom();
            } catch (Exception e) {
                DebugLog.printException(e);
            }
            roomJoined = false;
        }
    }

    public void pauseStreaming() {
        if (zegoPlugin != null) {
            zegoPlugin.pause();
        }
    }

    public void resumeStreaming() {
        if (zegoPlugin != null) {
            zegoPlugin.resume();
        }
    }

    /**
     * Cancels a running check, clears pluginChecking and drops every queued message, including
     * pending init and state updates. It does not leave the room or reset the plugin.
     */
    public void release() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        pluginChecking = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Empty callback registered with the plugin at init. It overrides no methods.
     */
    private ZegoPluginCallback zegoCallback = new ZegoPluginCallback() {
    };
}
