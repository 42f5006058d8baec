/*
 * Runs a mini app as an activity in its own process and links it to a host process through two
 * Messengers. initRoute and initHostMessenger read binders from the launching intent, hand this
 * activity's Messenger to the host and register both with KmaMessenger, while MessageHandler takes
 * host messages back. A main page fragment sits under a container of sub pages kept on the
 * fragment back stack, which the PageNavigator methods manage through isForeground, which pops one
 * entry per call. Lifecycle callbacks report float-task state, watch time and player background
 * status, and onDestroy releases the receiver, binder link, fragments and game singletons.
 */
package com.zaltatro.android.app.miniapp.main.process;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.KGFragmentExpHandler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.ad.BannerView;
import com.zaltatro.android.app.miniapp.api.media.MusicApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IApi;
import com.zaltatro.android.app.miniapp.engine.player.PlayerManager;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.HostMessageDispatcher;
import com.zaltatro.android.app.miniapp.main.page.game.compete.CompeteUserManager;
import com.zaltatro.android.app.miniapp.main.page.game.control.GameMicManager;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.jsbridge.GameOverJsCallback;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.jsbridge.GameOverSessionRefs;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultController;
import com.zaltatro.android.app.miniapp.main.page.outer.BaseOuterSubPage;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterAbsPage;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterMainPage;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterPage;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppSession;
import com.zaltatro.android.app.miniapp.main.MenuDialog;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppStatusUtil;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.minigame.GameMenuDialog;
import com.zaltatro.android.app.floattask.TaskFloatManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.HostBinderRegistry;
import com.zaltatro.framework.service.ipc.peripheral.BinderCarrier;
import com.zaltatro.framework.service.ipc.peripheral.ServiceRouter;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 * As the DeathRecipient that initHostMessenger links to the host binder, binderDied is called when
 * the host process goes away. Subclasses choose the concrete activity and service classes, whose
 * names tag every host message and float-task report.
 */
@FragmentId(581312729)
public abstract class KMAParentActivity extends FragmentActivity implements IBinder.DeathRecipient, PageNavigator {
    /**
     * Built in the constructor around a MessageHandler, so its binder already exists when
     * initHostMessenger sends it to the host as key_kma_binder.
     */
    private Messenger kmaMessenger;
    /**
     * Null until a host binder arrives in the intent or through HostBinderEvent; while it is null
     * sendToHost drops messages and returns false.
     */
    private Messenger hostMessenger;

    /**
     * Taken from the launching intent and replaced in onNewIntent only when the main page accepts
     * the new route; it names the task and rides in the host handshake, while float-task reports
     * read the session's route instead.
     */
    private AppRouteEntity routeEntity;

    /**
     * Set only when the intent has extras; onKeyDown and onNewIntent check it for null before use.
     */
    private OuterMainPage mainPage;
    private View mainPageView;

    /**
     * Holds the sub page fragments that openPage and replacePage add; it is shown on each add and
     * hidden by dismiss or when a new route arrives.
     */
    private ViewGroup subPageContainer;

    private Map<String, BannerView> bannerViews = new HashMap();

    /**
     * Stamped from elapsedRealtime in onResume for non-game sessions only; for example a resume at
     * 10000 ms and a pause at 25000 ms make reportWatchDuration report 15000.
     */
    private long lastResumeTime = 0L;
    /**
     * Starts at 1, so until an onResume with a valid session copies the real game id,
     * reportWatchDuration and notifyPlayerBackStatus treat the page as a game and return early.
     */
    private int playPid = 1;
    /**
     * Chooses the exit slide in hidePageWithAnimation: true slides right by the screen width,
     * false slides down by the screen height.
     */
    private boolean showNativeAnimation = false;
    /**
     * Keeps at most one traffic dialog open; it is set when the dialog opens and cleared by the
     * continue click or the dismiss listener.
     */
    private boolean trafficDialogShowing = false;
    private BroadcastReceiver trafficReceiver;

    /**
     * The handler keeps only a weak reference, so the Messenger handed to the host does not keep a
     * finished activity alive.
     */
    public KMAParentActivity() {
        this.kmaMessenger = new Messenger(new MessageHandler(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked before the layout is inflated.
        this.lockPortraitOrientation();
        setContentView(com.zaltatro.android.remix.R.layout.bxc);
        // Registers for onEventMainThread; onDestroy unregisters, which also covers the early
        // finish path below because registration happens first.
        EventBus.getDefault().register(this);
        this.mainPageView = this.findViewById(com.zaltatro.android.remix.R.id.ku0);
        this.subPageContainer = (ViewGroup)this.findViewById(com.zaltatro.android.remix.R.id.ku1);
        if (DebugLog.isDebug) {
            DebugLog.debug("kg_miniapp", "KMAParentActivity onCreate");
        }

        // Each back stack change is forwarded only to the topmost sub page, found by
        // getTopSubPage.
        this.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (KMAParentActivity.this.getSupportFragmentManager() != null) {
                    BaseOuterSubPage top = KMAParentActivity.this.getTopSubPage();
                    if (top != null) {
                        top.onBackStackChanged();
                    }
                }

            }
        });
        // Fragment exceptions reported through this handler are only logged, and only in debug
        // builds.
        KGFragmentExpHandler.getInstance().setFragmentExpListener(new KGFragmentExpHandler.OnFragmentExpListener() {
            @Override
            public void onExp(Exception e) {
                if (DebugLog.isDebug) {
                    AppUtils.logError(Log.getStackTraceString(e));
                }
            }
        });
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // mainPage and routeEntity must be set before initRoute, which names the task from
            // routeEntity, sends it in the host handshake and may call mainPage.
            this.mainPage = (OuterMainPage)this.getSupportFragmentManager().findFragmentById(com.zaltatro.android.remix.R.id.ku0);
            this.routeEntity = (AppRouteEntity)extras.getParcelable("app_route_entity");
            this.initRoute(false, extras);
            this.updateAnimationStatus(extras);
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("kg_miniapp", "extra is null");
            }

            // onCreate returns right after finish(), so the state reset, collect request,
            // receiver registration and play below are skipped.
            this.finish();
            return;
        }

        // Runs after the route is in place, since the reset and the collect request both read the
        // session's current pid and game id.
        this.resetMiniAppState();
        this.requestCollectStatus();
        this.registerTrafficReceiver();
        PlayerManager.play();
    }

    /**
     * For example an app path of a%3Fnativeanimation%3D1 decodes to a?nativeanimation=1 and sets
     * the flag; an empty path clears it, and a null bundle leaves the earlier value unchanged.
     */
    private void updateAnimationStatus(Bundle extras) {
        if (extras != null) {
            String appPath = extras.getString("extra_app_path");
            if (!TextUtils.isEmpty(appPath)) {
                String realUrl = Uri.decode(appPath);
                this.showNativeAnimation = !TextUtils.isEmpty(realUrl) && realUrl.contains("nativeanimation=1");
            } else {
                this.showNativeAnimation = false;
            }
        }

        if (DebugLog.isDebug) {
            DebugLog.info("kg_miniapp", "updateAnimationStatus showNativeAni " + this.showNativeAnimation);
        }

    }

    /**
     * One receiver serves two actions: the traffic action opens a dialog whose continue button
     * resumes playback, and the finish action closes this activity when the broadcast names its
     * task type.
     */
    private void registerTrafficReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.action.traffic.protection.miniapp");
        intentFilter.addAction("com.zaltatro.android.miniapp.finishact");
        this.trafficReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.zaltatro.android.action.traffic.protection.miniapp".equals(intent.getAction())) {
                    // The dialog is opened only when DisplayUtils allows dialogs on this activity
                    // and no traffic dialog is already showing.
                    if (DisplayUtils.canShowDialog(KMAParentActivity.this) && !KMAParentActivity.this.trafficDialogShowing) {
                        KMAParentActivity.this.trafficDialogShowing = true;
                        DisplayUtils.showTrafficDialog(KMAParentActivity.this, "继续播放", 0, new View.OnClickListener() {
                            public void continueClick(View view) {
                                KMAParentActivity.this.trafficDialogShowing = false;
                                // Message 130019 goes out only when the mobile traffic notice
                                // preference reads false; playback resumes in both cases.
                                if (!AudioEffectPreferences.getInstance().isMobileTrafficNotice()) {
                                    MiniAppMessageSender.send(MessageBuilder.create(130019).put("params_update_prefcache", false).build());
                                }

                                PlayerManager.play();
                            }

                            @Override
                            public void onClick(View v) {
                                // A failure in click tracking is swallowed so the continue action
                                // still runs.
                                try {
                                    DataCollector.getInstance().trackClick(v);
                                } catch (Throwable ignored) {
                                }

                                this.continueClick(v);
                            }
                        }, (View.OnClickListener)null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                KMAParentActivity.this.trafficDialogShowing = false;
                            }
                        });
                    }
                } else if ("com.zaltatro.android.miniapp.finishact".equals(intent.getAction())) {
                    // A missing taskType extra reads as -1 and never matches; otherwise the type
                    // must equal the one TaskFloatManager maps from this activity's class name.
                    int type = intent.getIntExtra("taskType", -1);
                    if (type != -1 && type == TaskFloatManager.getTaskTypeFromId(KMAParentActivity.this.getActivityClass().getName())) {
                        KMAParentActivity.this.finish();
                    }
                }

            }
        };
        // Registered through BroadcastHelper, so onDestroy must unregister through the same
        // helper.
        BroadcastHelper.registerReceiver(this.trafficReceiver, intentFilter);
    }

    private void lockPortraitOrientation() {
        try {
            // The value 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; if the request throws, the
            // exception is only logged and creation continues.
            this.setRequestedOrientation(1);
        } catch (Exception e) {
            DebugLog.printException(e);
        }

    }

    /**
     * The player is reset only when the session pid is non-empty, differs from the last one seen
     * and the last session was not a game; for example lastPid a then pid b resets, while
     * reopening b does not. The pid and game flag are then stored in MiniAppUtil for the next
     * call, even when the pid is empty.
     */
    private void resetMiniAppState() {
        if (DebugLog.isDebug) {
            DebugLog.info("kg_miniapp", "resetMiniApp");
        }

        if (MiniAppManager.getInstance().hasValidSession()) {
            String pid = MiniAppManager.getInstance().getAppSession().getState().getCurrentPid();
            if (!TextUtils.isEmpty(pid) && !pid.equals(MiniAppUtil.lastPid) && !MiniAppUtil.lastIsGame) {
                if (DebugLog.isDebug) {
                    DebugLog.info("kg_miniapp", "resetPlayerData");
                }

                PlayerManager.reset();
                IApi api = MiniAppManager.getInstance().getApisManager().getApi("MusicPlayer_on");
                if (api instanceof MusicApi) {
                    ((MusicApi)api).resetStatus();
                }
            }

            MiniAppUtil.lastPid = pid;
            MiniAppUtil.lastIsGame = MiniAppManager.getInstance().getAppSession().getState().getGameId() > 0;
        }

    }

    /**
     * Asks over message 80002 whether the current app is collected, keyed by the game id as text
     * when it is above zero and by the current pid otherwise; the reply sets the static collected
     * flag on GameMenuDialog or MenuDialog.
     */
    private void requestCollectStatus() {
        if (DebugLog.isDebug) {
            DebugLog.info("kg_miniapp", "requestCollectStatus");
        }

        if (MiniAppManager.getInstance().hasValidSession()) {
            final int gPid = MiniAppManager.getInstance().getAppSession().getState().getGameId();
            final String pid = MiniAppManager.getInstance().getAppSession().getState().getCurrentPid();
            MiniAppMessageSender.send(MessageBuilder.create(80002).put("pid", gPid > 0 ? String.valueOf(gPid) : pid).setCallback(new MessageCallback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // No scheduler is given, so the map step runs at once on the thread that
                    // delivers the reply.
                    rx.Observable.just(msg).map(new rx.functions.Func1<Message, Object>() {
                        @Override
                        public Object call(Message t) {
                            // A reply with what 1 sets the flag only when collect is 1 and app_id
                            // equals the id that was asked for; for example with game id 42,
                            // app_id 42 gives true and app_id 7 gives false. Any other reply
                            // clears the flag.
                            if (t.what == 1) {
                                Bundle data = t.getData();
                                int collect = data.getInt("collect");
                                if (gPid > 0) {
                                    String appId = data.getString("app_id");
                                    String gAppId = String.valueOf(gPid);
                                    GameMenuDialog.collected = collect == 1 && gAppId.equals(appId);
                                } else {
                                    String appId = data.getString("app_id");
                                    MenuDialog.collected = collect == 1 && pid.equals(appId);
                                }
                            } else if (gPid > 0) {
                                GameMenuDialog.collected = false;
                            } else {
                                MenuDialog.collected = false;
                            }

                            return null;
                        }
                    }).subscribe();
                    // The reply always counts as handled, whatever its content.
                    return true;
                }
            }).build());
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (DebugLog.isDebug) {
            DebugLog.debug("kg_miniapp", "KMAParentActivity onNewIntent");
        }

        Bundle extras = intent.getExtras();
        // A new route is applied only when the intent carries one and the main page accepts it; an
        // intent without a route just sends the host a bare message with what 2.
        if (extras != null && extras.containsKey("app_route_entity")) {
            AppRouteEntity entity = (AppRouteEntity)extras.getParcelable("app_route_entity");
            if (this.mainPage != null && entity != null && this.mainPage.acceptRoute(entity)) {
                this.routeEntity = entity;
                // The sub page container is hidden before the back stack is emptied, so the popped
                // pages are not seen.
                this.subPageContainer.setVisibility(View.GONE);

                // pop the sub page stack, bounded so it cannot spin forever
                int i = 0;
                while(this.isForeground() && i <= 10) {
                    ++i;
                }

                // Passing true also hands the new extras to mainPage.updateArguments.
                this.initRoute(true, extras);
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 2;
            this.sendToHost(msg);
        }

        // These run for every new intent, whether or not a route was applied; a null bundle keeps
        // the current animation flag.
        this.updateAnimationStatus(extras);
        this.resetMiniAppState();
        this.requestCollectStatus();
    }

    /**
     * The binders are read from a copy of the extras while the game route comes from the original.
     * A host binder, when present, sets up the messenger again; a fetcher binder goes to
     * HostBinderRegistry. The final what 2 message carries kma_ui_show and, for games,
     * kma_game_id, and is sent last so it can use a messenger set up from this same intent.
     */
    private void initRoute(boolean newIntent, Bundle extras) {
        Bundle currBundle = new Bundle(extras);
        this.updateTaskDescription();
        GameRouteEntity gameEntity = (GameRouteEntity)extras.getParcelable("app_game_route_entity");
        BinderCarrier hostBinder = (BinderCarrier)currBundle.getParcelable("key_host_binder");
        if (hostBinder != null) {
            this.initHostMessenger(hostBinder.getBinder());
        }

        BinderCarrier fetcherBinder = (BinderCarrier)currBundle.getParcelable("key_host_fetcher");
        if (fetcherBinder != null) {
            IBinder fetcher = fetcherBinder.getBinder();
            HostBinderRegistry.getInstance().setBinder(fetcher);
        }

        if (newIntent) {
            // Only the new-intent path updates the arguments; onNewIntent has already checked
            // mainPage for null.
            this.mainPage.updateArguments(extras);
        }

        Message msg = Message.obtain();
        msg.what = 2;
        Bundle data = new Bundle();
        data.putBoolean("kma_ui_show", true);
        if (gameEntity != null) {
            data.putInt("kma_game_id", gameEntity.getGameId());
        }

        msg.setData(data);
        this.sendToHost(msg);
    }

    /**
     * linkToDeath runs only when no messenger existed before, so repeated intents do not link the
     * death recipient again. The what 1 handshake sends this activity's binder, class name and
     * route, then KmaMessenger is bound to both messengers. If linkToDeath throws, the new
     * messenger stays in place but no handshake is sent and the failure is only logged.
     */
    private void initHostMessenger(IBinder binder) {
        if (DebugLog.isDebug) {
            DebugLog.debug("kg_miniapp", "initHostMessenger");
        }

        try {
            boolean firstInit = true;
            if (this.hostMessenger != null) {
                firstInit = false;
            }

            this.hostMessenger = new Messenger(binder);
            if (firstInit) {
                this.hostMessenger.getBinder().linkToDeath(this, 0);
            }

            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_kma_binder", new BinderCarrier(this.kmaMessenger.getBinder()));
            bundle.putString("key_kma_classname", this.getActivityClass().getName());
            bundle.putParcelable("app_route_entity", this.routeEntity);
            // The class loader lets the receiving side unparcel BinderCarrier from the bundle.
            bundle.setClassLoader(BinderCarrier.class.getClassLoader());
            msg.setData(bundle);
            msg.what = 1;
            this.sendToHost(msg);
            KmaMessenger.getInstance().bind(this, this.kmaMessenger, this.hostMessenger);
        } catch (Exception e) {
            DebugLog.printException(e);
            if (DebugLog.isDebug) {
                DebugLog.debug("kg_miniapp", "initHostMessenger failed....");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current messenger pair is bound again on every resume.
        KmaMessenger.getInstance().bind(this, this.kmaMessenger, this.hostMessenger);
        this.reportFloatTaskStart();

        try {
            DataCollector.getInstance().trackResume(this);
            GameMicManager.getInstance().resumeStreaming();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // playPid is refreshed from the session, and the watch timer starts only when the session
        // is not a game.
        if (MiniAppManager.getInstance().hasValidSession()) {
            this.playPid = MiniAppManager.getInstance().getAppSession().getState().getGameId();
            if (this.playPid <= 0) {
                this.lastResumeTime = SystemClock.elapsedRealtime();
            }
        }

        // Tells the music API the page is in the foreground, skipped for games.
        this.notifyPlayerBackStatus(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause report reads PlayerManager.isPlaying before notifyPlayerBackStatus runs, so it
        // records the playback state as it was at the moment of pausing.
        this.reportFloatTaskPause();
        GameMicManager.getInstance().pauseStreaming();
        this.reportWatchDuration();
        this.notifyPlayerBackStatus(true);
    }

    /**
     * Games are skipped. For other apps the time since the last resume is sent as message 150001
     * with the pid, and with the route's app path only for outer-URL mini apps, an empty string
     * otherwise; nothing is sent when the pid is empty or the duration is not positive.
     */
    private void reportWatchDuration() {
        if (MiniAppManager.getInstance().hasValidSession()) {
            if (this.playPid > 0) {
                return;
            }

            long duration = SystemClock.elapsedRealtime() - this.lastResumeTime;
            if (duration > 0L) {
                String pid = MiniAppManager.getInstance().getAppSession().getState().getCurrentPid();
                if (DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", String.format("mini app watch time, duration: %s, pid: %s", duration, pid));
                }

                String outLink = MiniAppUtil.isOuterUrlMiniApp() ? MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute().getAppPath() : "";
                if (!TextUtils.isEmpty(pid)) {
                    MiniAppMessageSender.send(MessageBuilder.create(150001).put("key_pid", pid).put("key_duration", Long.valueOf(duration)).put("key_app_path", outLink).build());
                }
            }
        }

    }

    /**
     * Resume, pause and finish each send message 60001 with their own key_task_float_state value
     * (1, 2 and 3) and the same route details; only the pause report adds key_task_play_status, 1
     * when playing and 0 otherwise.
     */
    private void reportFloatTaskStart() {
        AppRouteEntity entity = this.getRouteEntity();
        if (entity != null) {
            MiniAppMessageSender.send(MessageBuilder.create(60001).put("key_task_float_state", 1).put("key_task_float_name", entity.getName()).put("key_task_float_icon", entity.getIcon()).put("key_task_float_desc", entity.getDesc()).put("key_task_float_act_name", this.getActivityClass().getName()).put("key_task_id", entity.getPid()).put("key_task_is_game", entity.isGame()).build());
        }

    }

    private void reportFloatTaskPause() {
        AppRouteEntity entity = this.getRouteEntity();
        if (entity != null) {
            MiniAppMessageSender.send(MessageBuilder.create(60001).put("key_task_float_state", 2).put("key_task_float_name", entity.getName()).put("key_task_float_icon", entity.getIcon()).put("key_task_float_desc", entity.getDesc()).put("key_task_float_act_name", this.getActivityClass().getName()).put("key_task_play_status", PlayerManager.isPlaying() ? 1 : 0).put("key_task_id", entity.getPid()).put("key_task_is_game", entity.isGame()).build());
        }

    }

    private void reportFloatTaskFinish() {
        AppRouteEntity entity = this.getRouteEntity();
        if (entity != null) {
            MiniAppMessageSender.send(MessageBuilder.create(60001).put("key_task_float_state", 3).put("key_task_float_name", entity.getName()).put("key_task_float_icon", entity.getIcon()).put("key_task_float_desc", entity.getDesc()).put("key_task_float_act_name", this.getActivityClass().getName()).put("key_task_id", entity.getPid()).put("key_task_is_game", entity.isGame()).build());
        }

        // PlayerManager is reset even when no route entity exists.
        PlayerManager.reset();
    }

    /**
     * Reads the session's current route rather than the routeEntity field, and returns null when
     * there is no session.
     */
    private AppRouteEntity getRouteEntity() {
        MiniAppSession session = MiniAppManager.getInstance().getAppSession();
        return session != null ? session.getState().getCurrentRoute() : null;
    }

    /**
     * EventBus calls this on the main thread. Clearing hostMessenger first makes initHostMessenger
     * treat the new binder as a first init, so the death recipient is linked to it.
     */
    public void onEventMainThread(HostBinderEvent event) {
        DebugLog.debug("kg_miniapp", "ping: " + this.hostMessenger.getBinder().pingBinder() + " " + this.hostMessenger.getBinder().isBinderAlive());
        this.hostMessenger = null;
        this.initHostMessenger(event.binder);
    }

    /**
     * Called on a binder thread when the host dies; it broadcasts the relink action to
     * ForeRelinkReceiver through ServiceRouter's context, naming this subclass's service class.
     */
    @Override
    public void binderDied() {
        DebugLog.debug("kg_miniapp", "ForeRelinkService binder Died");
        Context context = ServiceRouter.getContext();
        Intent intent = new Intent(context, ForeRelinkReceiver.class);
        intent.setAction("com.zaltatro.android.app.miniapp.action_fore_relink");
        intent.putExtra("class_name", this.getServiceClass().getName());
        context.sendBroadcast(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * TaskDescription needs API 21. The task is named at once with no icon, and loadTaskIcon
     * replaces it when the icon bitmap arrives.
     */
    private void updateTaskDescription() {
        if (Build.VERSION.SDK_INT >= 21 && this.routeEntity != null) {
            this.setTaskDescription(new ActivityManager.TaskDescription(this.routeEntity.getName(), (Bitmap)null));
            this.loadTaskIcon(this.routeEntity);
        }

    }

    /**
     * Integer.MIN_VALUE for both sizes is Glide's original-size request. Returning true from
     * onResourceReady means Glide does not pass the bitmap on to a target; on failure false lets
     * Glide handle it as usual, and the task keeps its plain name.
     */
    private void loadTaskIcon(final AppRouteEntity entity) {
        Glide.with(this).load(entity.getIcon()).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                KMAParentActivity.this.setTaskDescription(new ActivityManager.TaskDescription(entity.getName(), resource));
                return true;
            }

            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }
        }).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Every message is tagged with this subclass's activity class name and given the host
     * messenger as replyTo. The result is false when no host messenger exists or the send throws
     * RemoteException.
     */
    protected boolean sendToHost(Message msg) {
        if (this.hostMessenger != null) {
            try {
                Bundle data = msg.getData();
                if (data == null) {
                    data = new Bundle();
                    msg.setData(data);
                }

                data.putString("key_kma_classname", this.getActivityClass().getName());
                msg.replyTo = this.hostMessenger;
                this.hostMessenger.send(msg);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * The returned class name tags host messages, identifies the float task and is matched by the
     * finish broadcast.
     */
    protected abstract Class<? extends Activity> getActivityClass();

    /**
     * Only its name is used, as the class_name extra of the relink broadcast in binderDied.
     */
    protected abstract Class<? extends Service> getServiceClass();

    /**
     * Switches to the main thread, finishes the activity's affinity and task (finishAndRemoveTask
     * on API 21 and up, finish below), then kills this process. The kill also happens when the
     * weakly held activity is already gone and on the error path.
     */
    private static void finishAndKillProcess(final KMAParentActivity activity) {
        if (DebugLog.isDebug) {
            DebugLog.info("kg_miniapp", "killProcess " + activity);
        }

        rx.Observable.just(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<KMAParentActivity>() {
            public void finishActivity(KMAParentActivity activity) {
                if (activity != null) {
                    activity.finishAffinity();
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        activity.finishAndRemoveTask();
                    } else {
                        activity.finish();
                    }
                }

                android.os.Process.killProcess(android.os.Process.myPid());
                if (DebugLog.isDebug) {
                    DebugLog.warn("kg_miniapp", "finish activity");
                }

            }

            @Override
            public void call(KMAParentActivity activity) {
                this.finishActivity(activity);
            }
        }, new rx.functions.Action1<Throwable>() {
            public void onError(Throwable throwable) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void call(Throwable throwable) {
                this.onError(throwable);
            }
        });
    }

    /**
     * Stops playback and kills the process only when running in the KMA process; elsewhere it does
     * nothing.
     */
    public static void finishIfKmaProcess(KMAParentActivity activity) {
        if (KGCommonApplication.isKmaProcess()) {
            PlayerManager.stop();
            finishAndKillProcess(activity);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The top sub page gets each key first. Keys other than back (code 4) go to the default
     * handling; back goes next to the main page, and if that does not take it the page slides away
     * and a status message is sent, so back is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseOuterSubPage top = this.getTopSubPage();
        if (top != null && top.onKeyDown(keyCode, event)) {
            return true;
        } else if (4 != keyCode) {
            return super.onKeyDown(keyCode, event);
        } else if (this.mainPage != null && this.mainPage.onKeyDown(keyCode, event)) {
            return true;
        } else {
            this.hidePageWithAnimation();
            MiniAppUtil.sendMiniAppStatusMsg();
            return true;
        }
    }

    /**
     * Key-up, repeated and long-press events go only to the top sub page before the default
     * handling, never to the main page.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseOuterSubPage top = this.getTopSubPage();
        return top != null && top.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        BaseOuterSubPage top = this.getTopSubPage();
        return top != null && top.onKeyMultiple(keyCode, repeatCount, event) ? true : super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        BaseOuterSubPage top = this.getTopSubPage();
        return top != null && top.onKeyLongPress(keyCode, event) ? true : super.onKeyLongPress(keyCode, event);
    }

    /**
     * Walks the fragment list from the last added to the first and returns the first
     * BaseOuterSubPage; instanceof also skips null slots, and null is returned when there is none.
     */
    private BaseOuterSubPage getTopSubPage() {
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        Fragment child;
        if (fragments.size() > 0) {
            for(int index = fragments.size() - 1; index >= 0; --index) {
                child = fragments.get(index);
                if (child instanceof BaseOuterSubPage) {
                    return (BaseOuterSubPage)child;
                }
            }
        }

        return null;
    }

    /**
     * Same backward walk, but any OuterAbsPage qualifies, so the main page is returned when no sub
     * page is on top.
     */
    @Override
    public OuterAbsPage getCurrentPage() {
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        Fragment child;
        if (fragments.size() > 0) {
            for(int index = fragments.size() - 1; index >= 0; --index) {
                child = fragments.get(index);
                if (child instanceof OuterAbsPage) {
                    return (OuterAbsPage)child;
                }
            }
        }

        return null;
    }

    /**
     * When the slide ends the task moves to the back, the view is hidden, its translation on the
     * animated axis is reset, and it is shown again 100 ms later, so returning to the task finds
     * the page in its original place.
     */
    private Animator.AnimatorListener createHideAnimatorListener(final boolean vertical) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // A NullPointerException from moveTaskToBack is ignored so the view reset
                    // below still runs.
                    KMAParentActivity.this.moveTaskToBack(true);
                } catch (NullPointerException ignored) {
                }

                KMAParentActivity.this.overridePendingTransition(0, 0);
                KMAParentActivity.this.mainPageView.setVisibility(View.GONE);
                if (vertical) {
                    KMAParentActivity.this.mainPageView.setTranslationY(0.0F);
                } else {
                    KMAParentActivity.this.mainPageView.setTranslationX(0.0F);
                }

                KMAParentActivity.this.mainPageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KMAParentActivity.this.mainPageView.setVisibility(View.VISIBLE);
                    }
                }, 100L);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
    }

    /**
     * Sends collect event pageStatusNew with 2, then slides the main page off screen in 200 ms;
     * for example on a 1080 by 1920 screen it moves 1080 px right with native animation or 1920 px
     * down without it.
     */
    public void hidePageWithAnimation() {
        MiniAppStatusUtil.dispatchCollectEvent("pageStatusNew", 2);
        if (this.showNativeAnimation) {
            int width = DisplayUtil.getScreenSize(this)[0];
            this.mainPageView.animate().translationX((float)width).setDuration(200L).setListener(this.createHideAnimatorListener(false)).start();
        } else {
            int height = DisplayUtil.getScreenSize(this)[1];
            this.mainPageView.animate().translationY((float)height).setDuration(200L).setListener(this.createHideAnimatorListener(true)).start();
        }

    }

    /**
     * Only builds a debug log of the page name and the current fragment classes; the back stack is
     * left unchanged.
     */
    @Override
    public void popTo(String pageName) {
        if (DebugLog.isDebug) {
            StringBuilder sb = new StringBuilder(pageName);
            sb.append("fragmentContainer visible: ");
            List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
            Iterator iterator = fragments.iterator();

            while(iterator.hasNext()) {
                Fragment fragment = (Fragment)iterator.next();
                sb.append("\n");
                sb.append(fragment.getClass().getSimpleName());
            }

            DebugLog.debug("kg_miniapp", sb.append("\n<-------------").toString());
        }

    }

    /**
     * Returns the first fragment in the list, the earliest added, unlike getCurrentPage, which
     * searches from the end.
     */
    @Override
    public OuterAbsPage getTopPage() {
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        return fragments.size() > 0 ? (OuterAbsPage)fragments.get(0) : null;
    }

    /**
     * Pops one back stack entry per call, after telling the top sub page it is being left, and
     * returns true whenever an entry existed, even if the pop threw IllegalStateException. Callers
     * loop on it to empty the stack.
     */
    @Override
    public boolean isForeground() {
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            BaseOuterSubPage top = this.getTopSubPage();
            if (top != null) {
                top.onPageLeave();
            }

            try {
                this.getSupportFragmentManager().popBackStackImmediate();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * When the last fragment is an OuterPage the container is hidden after 200 ms; otherwise a
     * single entry is popped.
     */
    @Override
    public void dismiss() {
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        Fragment topFragment = fragments.get(fragments.size() - 1);
        if (topFragment instanceof OuterPage) {
            this.subPageContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KMAParentActivity.this.subPageContainer.setVisibility(View.GONE);
                }
            }, 200L);
        } else {
            this.isForeground();
        }

    }

    /**
     * Each new page is made with newInstance, so page classes need a public no-argument
     * constructor. 4097 is FragmentTransaction.TRANSIT_FRAGMENT_OPEN; the page slides in from the
     * right and out again when popped. commitAllowingStateLoss lets the add go through even after
     * state has been saved.
     */
    @Override
    public void openPage(Class<? extends FragmentCompat> pageClass, Bundle bundle, BaseOuterSubPage.SubPageCallback callback) throws Exception {
        // at ten fragments the top page is replaced instead of stacking another one
        if (this.getSupportFragmentManager().getFragments().size() == 10) {
            this.replacePage(pageClass, bundle, callback);
        } else {
            BaseOuterSubPage top = this.getTopSubPage();
            if (top != null) {
                top.onPageLeave();
            }

            FragmentCompat fragment = (FragmentCompat)pageClass.newInstance();
            if (fragment instanceof BaseOuterSubPage) {
                ((BaseOuterSubPage)fragment).setCallback(callback);
            }

            fragment.setArguments(bundle);
            this.getSupportFragmentManager().beginTransaction().setTransition(4097).setCustomAnimations(com.zaltatro.common.R.anim.fa_slide_right_in, 0, 0, com.zaltatro.common.R.anim.fa_slide_right_out).addToBackStack((String)null).add(com.zaltatro.android.remix.R.id.ku1, fragment).commitAllowingStateLoss();
            this.subPageContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * One entry is popped before the new page is added, so the stack depth stays the same when it
     * was not empty.
     */
    @Override
    public void replacePage(Class<? extends FragmentCompat> pageClass, Bundle bundle, BaseOuterSubPage.SubPageCallback callback) throws Exception {
        this.isForeground();
        FragmentCompat fragment = (FragmentCompat)pageClass.newInstance();
        if (fragment instanceof BaseOuterSubPage) {
            ((BaseOuterSubPage)fragment).setCallback(callback);
        }

        fragment.setArguments(bundle);
        this.getSupportFragmentManager().beginTransaction().setTransition(4097).setCustomAnimations(com.zaltatro.common.R.anim.fa_slide_right_in, 0, 0, com.zaltatro.common.R.anim.fa_slide_right_out).addToBackStack((String)null).add(com.zaltatro.android.remix.R.id.ku1, fragment).commitAllowingStateLoss();
        this.subPageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The whole back stack is emptied first, so the new page sits alone above the main page.
     */
    @Override
    public void pushPage(Class<? extends FragmentCompat> pageName, Bundle bundle, BaseOuterSubPage.SubPageCallback callback) throws Exception {
        while(this.isForeground()) {
            ;
        }

        this.openPage(pageName, bundle, callback);
    }

    /**
     * Pops every sub page, leaving only the main page.
     */
    @Override
    public void goBack() throws Exception {
        while(this.isForeground()) {
            ;
        }

    }

    @Override
    protected void onDestroy() {
        // The finish report is sent before super.onDestroy, while the session route can still be
        // read.
        this.reportFloatTaskFinish();
        super.onDestroy();

        // All cleanup shares one try block, so an exception at any step skips the steps after it
        // and is only printed.
        try {
            if (this.trafficReceiver != null) {
                BroadcastHelper.unregisterReceiver(this.trafficReceiver);
                this.trafficReceiver = null;
            }
            EventBus.getDefault().unregister(this);
            if (this.hostMessenger != null) {
                // Undoes the death link made in initHostMessenger, so binderDied is not called for
                // a destroyed activity.
                this.hostMessenger.getBinder().unlinkToDeath(this, 0);
            }
            this.hostMessenger = null;
            KmaMessenger.getInstance().unbind(this);
            List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
            if (fragments != null) {
                Iterator iterator = fragments.iterator();

                while(iterator.hasNext()) {
                    Fragment fragment = (Fragment)iterator.next();
                    // Each fragment is removed in its own transaction, allowing state loss because
                    // the activity is already being destroyed.
                    this.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }

            CompeteUserManager.getInstance().release();
            GameOverJsCallback.getInstance().clear();
            GameOverSessionRefs.getInstance().release();
            GameResultController.getInstance().setOpponentReady(false);
            GameMicManager.getInstance().release();
            GameResultController.getInstance().setPlayerExitRoom(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Skipped for games; otherwise it tells the music player API whether the page is in the
     * background.
     */
    private void notifyPlayerBackStatus(boolean background) {
        if (MiniAppManager.getInstance().hasValidSession()) {
            if (this.playPid > 0) {
                return;
            }

            IApi api = MiniAppManager.getInstance().getApisManager().getApi("MusicPlayer_on");
            if (api instanceof MusicApi) {
                ((MusicApi)api).postBackStatus(background);
            }
        }

    }

    /**
     * Built in the activity constructor, so it handles messages on the main thread's looper; the
     * weak reference means a handled message may find the activity already gone.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<KMAParentActivity> activityRef;

        MessageHandler(KMAParentActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final KMAParentActivity activity = this.activityRef.get();
            final Bundle data = msg.getData();
            switch (msg.what) {
                // For a non-game session the player stops first, and when the copy flag is set for
                // the route's pid a non-empty copied playlist is offered in a dialog whose action
                // kills the process; in every other case the process is killed at once.
                case 65537:
                    if (MiniAppManager.getInstance().hasValidSession() && MiniAppManager.getInstance().getAppSession().getState().getGameId() <= 0) {
                        PlayerManager.stop();
                        if (MiniAppUtil.getCopyFlag(MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute().getPid())) {
                            if (DebugLog.isDebug) {
                                DebugLog.info("kg_miniapp", "close and copy");
                            }

                            MiniAppUtil.copyPlayList2(new MusicApi.CopyCallback() {
                                @Override
                                public void onListReady(ArrayList<KGMusicWrapper> list) {
                                    if (list != null && list.size() > 0) {
                                        MiniAppUtil.showMusicCopyDialog(list, new Runnable() {
                                            @Override
                                            public void run() {
                                                KMAParentActivity.finishAndKillProcess(activity);
                                            }
                                        });
                                    } else {
                                        KMAParentActivity.finishAndKillProcess(activity);
                                    }

                                }
                            });
                        } else {
                            finishAndKillProcess(activity);
                        }
                    } else {
                        finishAndKillProcess(activity);
                    }
                    break;
                case 65539:
                    // The class loader must be set before the dispatcher reads BinderCarrier
                    // values from the bundle.
                    data.setClassLoader(BinderCarrier.class.getClassLoader());
                    HostMessageDispatcher.getInstance().dispatch(msg);
                    break;
                case 65616:
                    IApi api = MiniAppManager.getInstance().getApisManager().getApi("MusicPlayer_on");
                    if (api instanceof MusicApi) {
                        ((MusicApi)api).playStatusCallback("10", data);
                    }
                    break;
                default:
                    // Any other code is passed to KmaMessenger unchanged.
                    KmaMessenger.getInstance().dispatchMessage(msg);
            }

        }
    }
}
