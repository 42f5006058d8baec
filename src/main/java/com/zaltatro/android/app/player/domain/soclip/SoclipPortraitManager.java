/*
 * Runs the singleton controller for the animated portrait effect in the player. It loads a
 * delegate class by reflection, decides from playback state whether the effect may show, and
 * builds a render project for each song from a cached sync file or from network data. The chosen
 * skin, level and cut variant are kept in fields and persisted to setting preferences. UI changes
 * go out as SoclipEvent or PlayStateEvent through EventBus rather than by touching views. open()
 * must run before updatePlayer can render, because it creates the delegate on a background
 * scheduler; for non-super-VIP users a one-second ticker spends per-song, per-skin trial seconds
 * kept in skinRecordCache.
 */
package com.zaltatro.android.app.player.domain.soclip;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.domain.soclip.view.SoclipSkinPopup;
import com.zaltatro.android.app.player.domain.soclip.view.SoclipVipDialog;
import com.zaltatro.android.app.player.event.PlayStateEvent;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.soclip.IInnerSoClipAudioSource;
import com.zaltatro.android.soclip.IKGSoclipDelegate;
import com.zaltatro.android.soclip.ISoclip;
import com.zaltatro.android.soclip.SoclipSkinData;
import com.zaltatro.android.soclip.plugin.KgSoclipAssetHelper;
import com.zaltatro.android.soclip.plugin.SoclipPluginUtil;
import com.zaltatro.android.voicehelper.manager.VoiceHelperManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Only initDelegate locks; the volatile fields include the options and flags that open() writes on
 * the background scheduler and the main thread later reads.
 */
public class SoclipPortraitManager {

    /**
     * Mirrors the persisted switch through setOpened; open() and close() use it so each runs its
     * work only on a real transition.
     */
    private volatile boolean opened = false;

    private android.view.View playerView;
    /**
     * True from the delegate's onRenderStart until setEditViewEnabled(false), or until pause()
     * runs while music is stopped; it gates hiding the photo view on play and on becoming visible.
     */
    private volatile boolean renderStarted;
    private long albumId;
    private long lastUpdateTime;
    /**
     * Set instead of rendering when the voice helper is active in open() or onSongChanged();
     * stopPlayback() clears it.
     */
    public boolean deferredOpen;

    private IKGSoclipDelegate delegate;
    /**
     * Duration in milliseconds of the last song whose player view was created; the audio source
     * falls back to it when the playback service reports none.
     */
    private long mediaDuration;
    /**
     * Stays non-null after stopping, only unsubscribed, which is how resumeTickerIfLost tells a
     * stopped ticker from one that was never created.
     */
    private Subscription tickSubscription;
    private SoclipSkinPopup popupWindow;
    private PlayerEventAdapter playerCallback;
    /**
     * Unsubscribed before each new load and on failure or stop, so a previous song's result is
     * never delivered.
     */
    private volatile Subscription updateSubscription;
    /**
     * Last code from onMakeProjectFail, reset to 0 on render start; tryShowFreeTip acts only when
     * it is -1.
     */
    private int failCode;
    /**
     * Time of the previous make-project failure; per-code handling is skipped when the previous
     * failure was 3000 ms or less before.
     */
    private long lastFailTime;

    /**
     * The three render options are loaded from preferences in open() and passed to the delegate
     * constructor; skinId holds an asset data id, not a list index, and getSkinIndex converts it.
     */
    private volatile int cutVariant;
    private volatile int skinId;
    private volatile float skinLevel;
    /**
     * Written by checkSkinPayment for a skin that is not paid; reset() switches back to it.
     */
    private int lastFreeSkin = 0;//变脸里有可能会置灰的跟进，置灰时返回这个ID
    private boolean canPlaySkin = true;//tip show的时候为false;dismiss的时候为true
    private boolean visibleToUser = true;//Activity 展示和隐藏的时候
    /**
     * Keys are song hash values; insertion order lets useSkinRecord drop the oldest key once the
     * map grows past 300 entries.
     */
    private LinkedHashMap<String, SoclipList> skinRecordCache = new LinkedHashMap<>();//变脸缓存记录
    /**
     * Refers to an item held inside skinRecordCache, so the ticker's decrement changes the cached
     * seconds as well.
     */
    private SoclipList.SoclipItem currentRecord;      //当前可以消耗的剩余时间

    /**
     * Makes checkSkinPayment apply its fallback only once for the manager's lifetime.
     */
    private boolean skinsInitialized = false;
    /**
     * Counts free-tip toasts; onMakeProjectFail offers the tip only while it is below 1, and
     * onRenderStart clears it once avatar auto-download is on.
     */
    private int freeTipCount = 0;
    /**
     * Built lazily by showTip and kept until dismissTip; its show and dismiss listeners toggle
     * canPlaySkin.
     */
    private SoclipVipDialog tipDialog;

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance() call, with class
     * initialization giving thread safety without explicit locking.
     */
    private static class InstanceHolder {
        static final SoclipPortraitManager instance = new SoclipPortraitManager();
    }

    public static SoclipPortraitManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Builds the delegate once using double-checked locking on this instance; the class is looked
     * up by name, so if it is absent or construction throws, delegate stays null and the next call
     * tries again.
     */
    public void initDelegate() {
        if (delegate == null) {
            synchronized (this) {
                if (delegate == null) {
                    try {
                        Class<?> clazz = Class.forName("com.zaltatro.modulesoclip.KgSoclipDelegate");
                        // The constructor takes the audio source, then the initial skin index,
                        // skin level and cut variant, in that order.
                        final Constructor<?> ctor = clazz.getConstructor(IInnerSoClipAudioSource.class, int.class, float.class, int.class);
                        ctor.setAccessible(true);
                        delegate = (IKGSoclipDelegate) ctor.newInstance(new IInnerSoClipAudioSource() {
                            @Override
                            public float getCurrentPosition() {
                                // The service position is in milliseconds and the delegate expects
                                // seconds, e.g. 83500 ms becomes 83.5.
                                return PlaybackServiceUtil.getCurrentPosition() / 1000.f;
                            }

                            @Override
                            public float getDuration() {

                                // Prefers the service duration, then mediaDuration, else 0; e.g. a
                                // service value of 0 and mediaDuration 215000 yield 215.0 seconds.
                                long durationMs = PlaybackServiceUtil.getDuration() > 0 ? PlaybackServiceUtil.getDuration() : mediaDuration > 0 ? mediaDuration : 0;
                                return durationMs <= 0 ? 0 : durationMs / 1000.f;
                            }

                            @Override
                            public boolean isPlaying() {
                                // While the VIP tip dialog is up, canPlaySkin is false, so the
                                // delegate sees playback as stopped even though music keeps
                                // playing.
                                return canPlaySkin && PlaybackServiceUtil.isPlaying();
                            }
                        }, KgSoclipAssetHelper.getIndexBySoclipDataId(skinId), skinLevel, cutVariant);
                    } catch (Exception e) {
                        // Any failure, including a missing class, is only logged.
                        if (DebugLog.enabled) {
                            DebugLog.logError("KGSoclipPortraitManager", "init:InvocationTargetException " + e.getMessage());
                        }
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //当前播放状态是否允许展示变脸
    private boolean isSoclipAllowed() {
        // All five conditions must hold: playback not locked, background style neither Run nor
        // DRIVE, a non-empty queue and not radio mode.
        boolean allowed = !PlaybackServiceUtil.isPlaybackLocked()
                && PlayStateHolder.getBackgroundStyle() != PlayStateHolder.BackgroundStyle.Run
                && PlayStateHolder.getBackgroundStyle() != PlayStateHolder.BackgroundStyle.DRIVE
                && PlaybackServiceUtil.getQueueSize() != 0
                && !PlaybackServiceUtil.isRadioMode();

        return allowed;
    }

    /**
     * Runs on the first player view created: clamps the saved index into the list and falls back
     * to 0 when the skin is paid (pay == 1) and the user is not a super VIP; e.g. saved index 7
     * with a 5-item list becomes 0, and saved index 2 with pay 1 for a non-VIP becomes 0.
     */
    private void checkSkinPayment() {
        //非会员不能使用付费变脸，回退到第一个
        if (!skinsInitialized) {
            skinsInitialized = true;
            ArrayList<SoclipSkinData> skinList = getInstance().getSkinList();
            if (!skinList.isEmpty()) {
                int currentSkinIndex = getInstance().getSkinIndex();
                if (DebugLog.enabled) DebugLog.logError("KGSoclipPortraitManager", "currentSkinIndex " + currentSkinIndex);
                currentSkinIndex = currentSkinIndex >= skinList.size() ? 0 : currentSkinIndex;
                currentSkinIndex = skinList.get(currentSkinIndex).pay == 1 && !UserPrefs.isSuperVip() ? 0 : currentSkinIndex;
                // If the fallback index 0 is itself paid, lastFreeSkin keeps its earlier value.
                if (skinList.get(currentSkinIndex).pay != 1) {
                    getInstance().setLastFreeSkin(currentSkinIndex);
                }
                // setSkin does nothing if the delegate already shows this index.
                getInstance().setSkin(currentSkinIndex);
            }
        }
    }

    /**
     * Falls back to the FullScreen style when the feature is unsupported (only if SoClip is the
     * current style) or the plugin is not loaded (in every case). Otherwise it flips opened and
     * does the heavy setup on a background scheduler.
     */
    public void open() {
        if (!isSupported()) {
            if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.SoClip) {
                EventBus.getDefault().post(new PlayStateEvent(PlayStateHolder.BackgroundStyle.FullScreen));
            }
            return;
        }
        //插件加载后才展示该效果
        if (!SoclipPluginUtil.getInstance().isLoadedAndRegistered()) {
            EventBus.getDefault().post(new PlayStateEvent(PlayStateHolder.BackgroundStyle.FullScreen));
            return;
        }
        if (!opened) {
            setOpened(true);

            // Stores the current background style in preferences before requesting the SoClip
            // style.
            if (PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.SoClip) {
                SettingPreferences.getInstance().setAlbumScreenAvatarDftBeforeSoclip(PlayStateHolder.getBackgroundStyle());
                EventBus.getDefault().post(new PlayStateEvent(PlayStateHolder.BackgroundStyle.SoClip));
            }

            ThreadUtils.executeOnScheduler(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.enabled) {
                        DebugLog.logInfo("KGSoclipPortraitManager", "open");
                    }
                    KgSoclipAssetHelper.initDemoFiles(KGCommonApplication.getContext());
                    // Options must be loaded before initDelegate, which passes them to the
                    // constructor; the defaults are skin id 0, level 1.0 and cut variant 0.
                    skinId = SettingPreferences.getInstance().getIntPref("key_soclip_skin_id", 0);
                    skinLevel = SettingPreferences.getInstance().getFloatPref("key_soclip_skin_level", 1.0f);
                    cutVariant = SettingPreferences.getInstance().getIntPref("key_soclip_cut_variant", 0);
                    initDelegate();
                    // Clears any earlier pipeline, ticker and render state before starting again.
                    stopPlayback();
                    AvatarIpcFacade.refreshAvatar();

                    // With the voice helper active, only the flag is set and opened stays true, so
                    // nothing renders until a later update.
                    if (VoiceHelperManager.isActive()) {
                        deferredOpen = true;
                        return;
                    }

                    // Renders the song the playback service reports as current.
                    updatePlayer(PlaybackServiceUtil.getAlbumId(), PlaybackServiceUtil.getCurrentAudioPath(),
                            PlaybackServiceUtil.getHashvalue(), PlaybackServiceUtil.getDuration());
                }
            });
        }
    }

    /**
     * Requires API 23 or newer and a percentage rollout: the user id modulo 100 must be below the
     * configured percent (default 100); e.g. with percent 30, user 1223 (23) is admitted and user
     * 1234 (34) is not.
     */
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= 23
                && ConfigManager.getInstance().getIntValue(AppConstants.SOCLIP_ENABLE_PERCENT, 100) > UserPrefs.getValidUserId() % 100L;
    }

    /**
     * Ignores a zero or negative status, a missing login, an unsupported device and a missing
     * delegate.
     */
    public void updatePaySubscription(int paySvipStatus) {
        if (isSupported() && paySvipStatus > 0 && UserPrefs.hasValidUser() && delegate != null) {
            delegate.setPaySubscription(UserPrefs.getValidUserId(), paySvipStatus);
        }
    }


    /**
     * A ticker that was created and then stopped counts as not ticking.
     */
    public boolean isTicking() {
        return tickSubscription != null && !tickSubscription.isUnsubscribed();
    }

    /**
     * Replaces any running ticker with a main-thread interval that fires first after one second
     * and then every second.
     */
    private void startTicker() {
        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
        }

        tickSubscription = Observable.interval(1L, 1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(
                new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Super VIPs never spend trial time; the first tick after becoming VIP
                        // stops the ticker.
                        if (UserPrefs.isSuperVip()) {
                            stopTicker();
                            return;
                        }
                        // Seconds are spent only while visible, playing and holding a record.
                        // Example: duration 3 posts 2, then 1, and the tick that reaches 0 calls
                        // onFreeTimeExpired instead of posting.
                        if (visibleToUser && PlaybackServiceUtil.isPlaying() && currentRecord != null) {//播放中才消耗时间
                            if (--currentRecord.duration > 0) {
                                EventBus.getDefault().post(new SoclipEvent((short) 5, "" + currentRecord.duration));
                            } else {//play time out
                                onFreeTimeExpired();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors are ignored, and the interval ends, so isTicking then reports false.
                    @Override
                    public void call(Throwable throwable) {
                    }
                }
        );
    }

    /**
     * Showing resumes the delegate and hides the photo view if rendering already started and music
     * plays; hiding pauses and shows the photo view again. The flag also gates the ticker and
     * song-change updates.
     */
    public void setVisibleToUser(boolean visibleToUser) {
        if (!isSupported()) {
            return;
        }
        this.visibleToUser = visibleToUser;

        if (visibleToUser) {
            resume();
            if (renderStarted && PlaybackServiceUtil.isPlaying()) {
                setPhotoViewGone(true);
            }
        } else {
            pause();
            setPhotoViewGone(false);
        }
        if (DebugLog.enabled) {
            DebugLog.logDebug("KGSoclipPortraitManager", "setVisibleToUser : " + visibleToUser);
        }
    }

    /**
     * The ticker stops before event code 6 is posted, so no later tick decrements below zero.
     */
    private void onFreeTimeExpired() {
        stopTicker();
        EventBus.getDefault().post(new SoclipEvent((short) 6));
    }

    /**
     * Posts event code 7 even when no ticker ever ran; the subscription object is kept, so
     * resumeTickerIfLost afterwards sees it as unsubscribed.
     */
    public void stopTicker() {
        if (!isSupported()) {
            return;
        }
        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
        }
        EventBus.getDefault().post(new SoclipEvent((short) 7));
    }

    /**
     *销毁Tip
     */
    public void dismissTip() {
        // Dropping the reference makes showTip build a new dialog with fresh listeners next time.
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    /**
     * 试用结束的提示
     */
    public void showTrialEndTip() {
        // Only non-super-VIP users with a player fragment see the tip.
        if (!UserPrefs.isSuperVip() && PlayerSettings.getFragment() != null) {
            showTip(PlayerSettings.getFragment().getContext(), "动效试用结束，开通会员后可畅享！");
        }
        // Gives the current record 12 trial seconds again after the tip, whatever the VIP status.
        if (currentRecord != null) {
            currentRecord.duration = 12;
        }
    }

    /**
     * Builds the dialog once and reuses it. The message is set after show() and only when the
     * dialog is not already showing, so a second call while visible keeps the first text.
     */
    private void showTip(Context context, String text) {

        if (tipDialog == null) {
            tipDialog = new SoclipVipDialog(context);
            tipDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    canPlaySkin = false;
                    if (DebugLog.enabled) {
                        DebugLog.logDebug("KGSoclipPortraitManager", "canPlaySkin = false");
                    }
                }
            });

            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    canPlaySkin = true;
                }
            });
        }
        if (!tipDialog.isShowing()) {
            tipDialog.show();
            tipDialog.setMessage(text);
        }
    }

    /**
     * Switches back to the last free skin, closes the popup and stops the ticker.
     */
    public void reset() {
        setSkin(lastFreeSkin);
        dismissPopup();
        stopTicker();
    }

    /**
     * For non-super-VIP users, a ticker that exists but is unsubscribed triggers reset(); a null
     * or still-running ticker leaves the state unchanged.
     */
    private void resumeTickerIfLost() {
        if (!UserPrefs.isSuperVip()) {
            if (tickSubscription != null && tickSubscription.isUnsubscribed()) {
                reset();
            }
        }
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Tears down the current render: cancels the load pipeline, clears deferredOpen, pauses the
     * delegate, stops the ticker and disables editing, which also clears renderStarted.
     */
    public void stopPlayback() {
        if (!isSupported()) {
            return;
        }
        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
        }

        deferredOpen = false;

        pause();

        stopTicker();

        // stopTicker has just run, so a non-VIP user who ever had a ticker is reset here to the
        // last free skin.
        resumeTickerIfLost();

        setEditViewEnabled(false);
    }

    /**
     * Does nothing unless opened; persists the closed switch before tearing down, then clears the
     * delegate, whose field stays non-null so the next open reuses it.
     */
    public void close() {
        if (!opened) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.logDebug("KGSoclipPortraitManager", "close");
        }
        setOpened(false);
        stopPlayback();
        if (delegate != null) {
            delegate.clear();
        }
    }

    /**
     * renderStarted is cleared at once when disabling, while event code 1 is posted on the main
     * thread.
     */
    private void setEditViewEnabled(final boolean enable) {
        if (DebugLog.enabled) {
            DebugLog.logDebug("KGSoclipPortraitManager", "setEditViewEnable: " + enable);
        }
        if (!enable) {
            renderStarted = false;
        }

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new SoclipEvent((short) 1, enable));
            }
        });

    }

    public boolean isRenderStarted() {
        return renderStarted;
    }

    /**
     * Posts event code 8 on the main thread; true asks for the photo view to be gone, false shows
     * it.
     */
    private void setPhotoViewGone(final boolean gone) {
        if (DebugLog.enabled) {
            DebugLog.logDebug("KGSoclipPortraitManager", "gonePhotoView: " + gone);
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new SoclipEvent((short) 8, gone));
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Reports a click only when opening, then persists the switch and posts event code 3 with the
     * new state.
     */
    private void setOpened(boolean opened) {
        if (opened) reportAlbumClick();//开启动效时调用一次打点;
        this.opened = opened;
        SettingPreferences.getInstance().setSoclipSwitchOpen(this.opened);
        EventBus.getDefault().post(new SoclipEvent((short) 3, opened));
    }

    /**
     * With no stored skin file, it fetches the asset list on the io scheduler, refreshes and
     * reloads the helper's list, and writes the raw string to the skin file so later calls take
     * the local branch; errors are only logged.
     */
    public void ensureSkinData() {
        if (!KgSoclipAssetHelper.hasSkinFile()) {
            new SoclipAssetProtocol().getAssetPath().subscribeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            if (DebugLog.enabled) {
                                DebugLog.logInfo("KGSoclipPortraitManager", "s: " + s);
                            }
                            KgSoclipAssetHelper.refreshSkinList(s);
                            KgSoclipAssetHelper.getSkinList(false);
                            FileUtils2.writeText(KgSoclipAssetHelper.getSkinFilePath(), s);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (DebugLog.enabled) {
                                DebugLog.logInfo("KGSoclipPortraitManager", "getSoclipSkinData --- Throwable: " + throwable.getMessage());
                            }
                        }
                    });
        } else {
            KgSoclipAssetHelper.getSkinList(false);
        }
    }

    /**
     * Hides the effect when playback state forbids it and ignores songs without a duration. It
     * then refreshes skin data and records the album and time before checking the delegate, and
     * loads the project with a listener that drives the UI state.
     */
    public void updatePlayer(final long albumId, final String filePath, String hashvalue,
                             final long duration) {
        if (!isSoclipAllowed()) {
            setEditViewEnabled(false);
            //当不满足允许条件，但展示着soclipviews，则隐藏掉
            setPhotoViewGone(false);
            return;
        }
        // A zero or negative duration returns without hiding any views.
        if (duration <= 0) {
            return;
        }

        ensureSkinData();

        this.albumId = albumId;
        this.lastUpdateTime = System.currentTimeMillis();

        // Without a delegate, either not opened yet or the class is missing, nothing renders.
        if (delegate == null) {
            return;
        }
        if (PlayStateHolder.getBackgroundStyle() != PlayStateHolder.BackgroundStyle.SoClip) {
            EventBus.getDefault().post(new PlayStateEvent(PlayStateHolder.BackgroundStyle.SoClip));
        }
        // May reset a non-VIP user to the last free skin if a ticker was stopped earlier.
        resumeTickerIfLost();

        loadSoclipProject(albumId, filePath, hashvalue, duration, new ISoclip() {
            @Override
            public void onPlayerViewCreated(android.view.View playerView) {
                if (DebugLog.enabled) {
                    DebugLog.logInfo("KGSoclipPortraitManager", "onPlayerViewCreated");
                }
                mediaDuration = duration;
                checkSkinPayment();
                SoclipPortraitManager.this.playerView = playerView;
                registerPlayerCallback(playerView);
                if (isSoclipAllowed()) {
                    EventBus.getDefault().post(new SoclipEvent((short) 0, playerView));
                }
                setEditViewEnabled(true);
                // The photo view stays shown until onRenderStart confirms rendering while music
                // plays.
                setPhotoViewGone(false);

                if (visibleToUser) {
                    delegate.resume();
                }
            }

            @Override
            public void onRenderStart() {
                if (DebugLog.enabled) {
                    DebugLog.logInfo("KGSoclipPortraitManager", "onRenderStart");
                }
                failCode = 0;
                renderStarted = true;
                setEditViewEnabled(true);
                // Once auto-download is on, the counter resets so the tip can show again after a
                // later -1 failure.
                if (freeTipCount > 0 && AudioEffectPreferences.getInstance().isAutoDownloadAvatar()) {
                    freeTipCount = 0;
                }
                if (DebugLog.enabled) {
                    DebugLog.logInfo("KGSoclipPortraitManager", "onRenderStart, isPlaying: " + PlaybackServiceUtil.isPlaying());
                }
                if (PlaybackServiceUtil.isPlaying()) {
                    setPhotoViewGone(true);
                }
            }

            @Override
            public void onUpdateFail() {
                if (DebugLog.enabled) {
                    DebugLog.logInfo("KGSoclipPortraitManager", "onUpdateFail");
                }
                // Any update failure tears the render down through stopPlayback.
                stopPlayback();
            }

            @Override
            public void onMakeProjectFail(int errorCode) {
                failCode = errorCode;
                if (DebugLog.enabled) {
                    DebugLog.logInfo("KGSoclipPortraitManager", "onMakeProjectFail");
                }
                if (updateSubscription != null) {
                    updateSubscription.unsubscribe();
                }
                if (System.currentTimeMillis() - lastFailTime > 3000L) {
                    if (errorCode == -1) {
                        if (DebugLog.enabled)
                            DebugLog.logInfo("KGSoclipPortraitManager", "setSoclipData: 没有写真图片, 请添加");
                        // The toast is offered at most once until freeTipCount is cleared.
                        if (freeTipCount < 1) {
                            tryShowFreeTip();
                        }
                    } else if (errorCode == -2) {
                        if (DebugLog.enabled)
                            DebugLog.logInfo("KGSoclipPortraitManager", "mSCSkinJsons.isEmpty()");
                    } else if (errorCode == -3) {
                        if (DebugLog.enabled)
                            DebugLog.logInfo("KGSoclipPortraitManager", "只有一张写真");
                    }
                }
                lastFailTime = System.currentTimeMillis();
                stopPlayback();
            }
        });
    }

    public int getFreeTipCount() {
        return freeTipCount;
    }

    /**
     * Shows a toast and counts it only when avatar auto-download is off, the last failure code is
     * -1 and a player fragment exists; the return value tells whether it was shown.
     */
    public boolean tryShowFreeTip() {
        if (!AudioEffectPreferences.getInstance().isAutoDownloadAvatar()
                && failCode == -1 && PlayerSettings.getFragment() != null) {//没有写真
            ToastUtils.showToast(PlayerSettings.getFragment().getContext(), "使用动感写真需前往设置，打开自动下载歌手写真开关");
            freeTipCount++;
            return true;
        }
        return false;
    }

    /**
     * Finds or creates the trial record for the current song hash and skin index and starts the
     * ticker if the record still has seconds. A record already at zero instead shows the VIP-only
     * tip and stops the ticker. An empty hash caches nothing and leaves currentRecord null, so no
     * ticker starts.
     */
    public void useSkinRecord() {
        String itemKey = PlaybackServiceUtil.getCurrentHashvalue();
        SoclipList.SoclipItem item = null;
        if (!TextUtils.isEmpty(itemKey)) {
            SoclipList items = skinRecordCache.get(itemKey);
            if (items != null) {
                for (SoclipList.SoclipItem temp : items.items) {
                    // Records are matched by the skin index as a decimal string, e.g. index 3
                    // matches the name "3".
                    if (temp.name.equals("" + getSkinIndex())) {
                        if (temp.duration <= 0) {
                            if (PlayerSettings.getFragment() != null) {
                                showTip(PlayerSettings.getFragment().getContext(), "这是会员专享动效，开通后畅享！");
                            }
                            stopTicker();
                            return;
                        }
                        item = temp;
                        break;
                    }
                }

                if (item == null) {
                    item = new SoclipList.SoclipItem();
                    item.name = "" + getSkinIndex();
                }
                items.items.add(item);
            } else {
                SoclipList data = new SoclipList();
                item = new SoclipList.SoclipItem();
                item.name = "" + getSkinIndex();
                data.items.add(item);
                skinRecordCache.put(itemKey, data);
                // When a new key pushes the map past 300 entries, the first-inserted key is
                // removed, which keeps it at 300 songs.
                if (skinRecordCache.size() > 300) {
                    Iterator<String> keys = skinRecordCache.keySet().iterator();
                    if (keys.hasNext()) {
                        String k = keys.next();
                        skinRecordCache.remove(k);
                    }
                }
            }
        }
        currentRecord = item;
        // After starting the ticker, posts event code 4 with the remaining seconds.
        if (currentRecord != null && currentRecord.duration > 0) {
            //还剩余可用时间
            startTicker();
            EventBus.getDefault().post(new SoclipEvent((short) 4, Integer.valueOf(currentRecord.duration)));
        }
    }

    /**
     * Requests sync data for the album and hash on the io scheduler; non-empty data is saved under
     * the hash and built into a project, and the boolean result goes back to the delegate on the
     * main thread. Empty data reports -2 to the listener and yields false, and a null entity
     * yields false with no callback.
     */
    private void fetchSoclipData(final long albumId, final String filePath, final String hashvalue, final long duration, final ISoclip listener) {
        updateSubscription = new SoclipProtocol().getSoclipSyncData(String.valueOf(albumId), hashvalue)
                .subscribeOn(Schedulers.io())
                .map(new Func1<SoclipEntity, Boolean>() {
                    @Override
                    public Boolean call(SoclipEntity soclipEntity) {
                        if (soclipEntity != null) {
                            String dataStr = soclipEntity.data;
                            if (!TextUtils.isEmpty(dataStr)) {
                                // The saved path is checked only for logging; the project is built
                                // from the string already in memory.
                                String synFilePath = KgSoclipAssetHelper.saveToFile(dataStr, hashvalue);
                                boolean isSynFileExist = FileUtils2.fileExists(synFilePath);
                                DebugLog.logInfo("KGSoclipPortraitManager", "updatePlayer getSoclipSyncData " +
                                        " synFilePath=" + synFilePath + " isSynFileExist=" + isSynFileExist);
                                return delegate.makeProjectData(dataStr, filePath, duration, listener);
                            }
                            if (DebugLog.enabled) {
                                DebugLog.logError("KGSoclipPortraitManager", "updatePlayer fetchSoclipDataFromNet call: " +
                                        "code=" + soclipEntity.code + " msg=" + soclipEntity.msg);
                            }
                            if (listener != null) {
                                listener.onMakeProjectFail(-2);
                            }
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // dealOpenSoclip also receives false, both for empty data and for
                                // a failed build.
                                delegate.dealOpenSoclip(aBoolean, listener);
                            }
                        },
                        new Action1<Throwable>() {
                            // Network errors are only logged, and the listener gets no failure
                            // callback.
                            @Override
                            public void call(Throwable throwable) {
                                if (DebugLog.enabled) {
                                    DebugLog.logInfo("KGSoclipPortraitManager", "getSoclipSyncData fail");
                                }
                            }
                        }
                );
    }

    /**
     * Prefers a cached sync file named by the hash plus -4.scesf in the data directory, checked
     * both as a file URI and as a plain path. Otherwise it fetches from the network, but only when
     * connected, when the album is local or the environment is online, and when a player activity
     * exists that is not in split screen.
     */
    private void loadSoclipProject(final long albumId, final String filePath, final String hashvalue, final long duration, final ISoclip listener) {
        final String synFilePath = "file://" + KgSoclipAssetHelper.getDataFilePath() + File.separator + hashvalue + "-4.scesf";
        boolean isSynFileExist = FileUtils2.fileExists(synFilePath);
        if (DebugLog.enabled) {
            DebugLog.logInfo("KGSoclipPortraitManager", "updatePlayer filePath=" + filePath + ", synFilePath=" + synFilePath + ", isSynFileExist=" + isSynFileExist);
        }
        // Cancelling the earlier load keeps a previous song's result from arriving after this one.
        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
        }
        if (!TextUtils.isEmpty(synFilePath) && (isSynFileExist || FileUtils2.fileExists(synFilePath.replace("file://", "")))) {
            //如果动效文件存在，先读文件再渲染
            updateSubscription = Observable.just(1).observeOn(Schedulers.io()).map(new Func1<Integer, Boolean>() {
                @Override
                public Boolean call(Integer integer) {
                    String s = KgSoclipAssetHelper.read(synFilePath);
                    return delegate.makeProjectData(s, filePath, duration, listener);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            delegate.dealOpenSoclip(aBoolean, listener);
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (DebugLog.enabled) {
                                DebugLog.logInfo("KGSoclipPortraitManager", "KgSoclipAssetHelper.read fail");
                            }
                        }
                    }
            );
        } else {
            // Offline with no cached file, nothing happens and no failure callback fires, so the
            // previous view state remains.
            if (!DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
                return;
            }
            if (LocalMusicDao.getyLocalMusicById(albumId) != null || EnvManager.isOnline()) {
                if (PlayerSettings.getFragment() != null) {
                    AbsBaseActivity activity = PlayerSettings.getFragment().getContext();
                    if (activity != null && !DisplayUtils.isSplitScreen(activity)) {
                        //如果动效文件不存在，请求动效数据
                        fetchSoclipData(albumId, filePath, hashvalue, duration, listener);
                    }
                }
            }
        }
    }

    public void resume() {
        if (delegate != null) delegate.resume();
    }

    /**
     * renderStarted is cleared only when music has also stopped, so a visibility pause during
     * playback keeps the flag and the photo view can be hidden again on resume.
     */
    public void pause() {
        if (delegate != null) delegate.pause();
        if (!PlaybackServiceUtil.isPlaying()) {
            renderStarted = false;
        }
    }

    /**
     * Returns false with no side effects when there is no delegate or the index is already
     * current. Otherwise it persists the skin's data id (skipped if the index has no asset data),
     * reports the choice by name and applies the index.
     */
    public boolean setSkin(final int skinIndex) {
        if (delegate != null && delegate.getCurrentSkinIndex() != skinIndex) {
            if (KgSoclipAssetHelper.getSoclipDataByIndex(skinIndex) != null) {
                final int skinId = KgSoclipAssetHelper.getSoclipDataByIndex(skinIndex).id;
                SettingPreferences.getInstance().setIntPref("key_soclip_skin_id", skinId);
                this.skinId = skinId;
            }
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SOCLIP_CLICK,
                    "抖动模式").setSvar1(getSkinName(skinIndex)));
            delegate.setSkin(skinIndex);

            return true;
        }
        return false;
    }

    /**
     * Unlike setSkin, this persists, reports and applies even when the level is unchanged; it
     * returns false only when there is no delegate.
     */
    public boolean setSkinLevel(float skinLevel) {
        if (delegate != null) {
            SettingPreferences.getInstance().setFloatPref("key_soclip_skin_level", skinLevel);
            this.skinLevel = skinLevel;

            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SOCLIP_CLICK,
                    "动感强度").setSvar1(getSkinLevelName(skinLevel)));

            delegate.setSkinLevel(skinLevel);

            return true;
        }
        return false;
    }

    /**
     * Same pattern as setSkinLevel; the reported name comes from getCutName, so values other than
     * -1, 0 and 1 report an empty name.
     */
    public boolean setCutType(int cutVariant) {
        if (delegate != null) {
            SettingPreferences.getInstance().setIntPref("key_soclip_cut_variant", cutVariant);
            this.cutVariant = cutVariant;

            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SOCLIP_CLICK,
                    "切换速度").setSvar1(getCutName(cutVariant)));

            delegate.setCutType(cutVariant);

            return true;
        }
        return false;
    }

    /**
     * Registers a single playback callback for the manager's lifetime, and later calls return
     * early. On play it hides the photo view if rendering started; on stop it shows the photo view
     * only while the screen is hidden. The other overrides only call super.
     */
    private void registerPlayerCallback(android.view.View playerView) {
        if (playerCallback != null) {
            return;
        }
        playerCallback = new PlayerEventAdapter() {
            @Override
            public void onPlay() throws RemoteException {
                super.onPlay();
                if (DebugLog.enabled) {
                    DebugLog.logInfo("KGSoclipPortraitManager", "onPlay. startRender: " + renderStarted);
                }
                if (renderStarted) {
                    setPhotoViewGone(true);
                }
            }

            @Override
            public void onStop() throws RemoteException {
                super.onStop();
                if (!visibleToUser) {
                    setPhotoViewGone(false);
                }
            }

            @Override
            public void onProgress(int progress, int duration) throws RemoteException {
                super.onProgress(progress, duration);
            }

            @Override
            public void onBufferUpdate(int percent, int duration) throws RemoteException {
                super.onBufferUpdate(percent, duration);
            }

            @Override
            public void onCompletion() throws RemoteException {
                super.onCompletion();
            }
        };
        PlaybackServiceUtil.registerCallback(playerCallback);
    }

    public int getCutVariant() {
        return cutVariant;
    }

    /**
     * Converts the stored data id to a list index on each call, so the result follows the helper's
     * current skin list.
     */
    public int getSkinIndex() {
        return KgSoclipAssetHelper.getIndexBySoclipDataId(skinId);
    }

    public float getSkinLevel() {
        return skinLevel;
    }

    public ArrayList<SoclipSkinData> getSkinList() {
        return KgSoclipAssetHelper.getSkinList(false);
    }

    /**
     * Creates the popup only when none exists, with a dismiss listener that reports the final skin
     * stats; dismissPopup clears the field so the next call builds a new one.
     */
    public void showPopup(android.view.View parent) {
        if (popupWindow == null && PlayerSettings.getFragment() != null) {
            popupWindow = new SoclipSkinPopup(PlayerSettings.getFragment().getContext());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    reportSkinStat();
                }
            });
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Re-renders only when opened, styled SoClip, visible and with a current track. The same
     * conditions are checked again on the scheduler because they may change before it runs. With
     * the voice helper active it only sets deferredOpen.
     */
    public void onSongChanged() {
        if (!isSupported()) {
            return;
        }
        if (VoiceHelperManager.isActive()) {
            deferredOpen = true;
            return;
        }
        PlayStateHolder.BackgroundStyle style = PlayerSettings.getCurrentStyle();
        if (isOpened() && style == PlayStateHolder.BackgroundStyle.SoClip && visibleToUser && PlaybackServiceUtil.getCurKGMusicWrapper() != null) {
            ThreadUtils.executeOnScheduler(new Runnable() {
                @Override
                public void run() {
                    if (isOpened() && PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.SoClip && visibleToUser) {
                        KGMusicWrapper music = PlaybackServiceUtil.getCurKGMusicWrapper();
                        if (music != null) {
                            updatePlayer(music.getAlbumId(), music.getAudioPath(), music.getHashvalue(), music.getDuration());
                        }
                    }
                }
            });
        }
    }

    /**
     * Each name getter returns an empty string when there is no delegate.
     */
    public String getCurrentCutName() {
        if (delegate != null) {
            return getCutName(delegate.getCurrentCutVariant());
        }
        return "";
    }

    public String getSkinName(int skinIndex) {
        if (delegate != null) {
            return delegate.getSkinName(skinIndex);
        }
        return "";
    }

    public String getCurrentSkinName() {
        if (delegate != null) {
            return getSkinName(delegate.getCurrentSkinIndex());
        }
        return "";
    }

    public String getCurrentSkinLevelName() {
        if (delegate != null) {
            return getSkinLevelName(delegate.getCurrentSkinLevel());
        }
        return "";
    }

    public void setLastFreeSkin(int skin) {
        lastFreeSkin = skin;
        if (DebugLog.enabled) {
            DebugLog.logError("KGSoclipPortraitManager", "lastFreeSkin:  " + skin);
        }
    }

    /**
     * Sends the current album id as a string under the album-click trace key; setOpened calls it
     * on each open.
     */
    public void reportAlbumClick() {
        StatisticsReporter.report(
                new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SOCLIP_ALBUM_CLICK)
                        .setScidAlbumid("" + PlaybackServiceUtil.getAlbumId())
        );
    }

    /**
     * Reports the current skin, level and cut names as the three trace variables; the popup's
     * dismiss listener calls it.
     */
    public void reportSkinStat() {
        StatisticsReporter.report(
                new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SOCLIP_SKIN_STAT)
                        .setSvar1(getCurrentSkinName())
                        .setSvar2(getCurrentSkinLevelName())
                        .setAbsSvar3(getCurrentCutName())
        );
    }

    /**
     * Maps the preset levels 0.2, 0.5, 1.0 and 1.5 to names by exact float comparison; any other
     * value, e.g. 0.7, gives an empty string.
     */
    public String getSkinLevelName(float order) {
        if (order == 0.2f) {
            return "轻度";
        } else if (order == 0.5f) {
            return "柔和";
        } else if (order == 1.0f) {
            return "标准";
        } else if (order == 1.5f) {
            return "强烈";
        } else {
            return "";
        }
    }

    /**
     * Maps cut variants -1, 0 and 1 to names; any other value returns an empty string.
     */
    public String getCutName(int order) {
        if (order == -1) {
            return "缓慢";
        } else if (order == 0) {
            return "正常";
        } else if (order == 1) {
            return "快速";
        } else {
            return "";
        }
    }
}
