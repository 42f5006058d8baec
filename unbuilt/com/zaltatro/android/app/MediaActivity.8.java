package com.zaltatro.android.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.clipboardcmd.ClipBoardCmdManager;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.jump.ConfigFetcher;
import com.zaltatro.android.app.jump.ConfigResponse;
import com.zaltatro.android.app.miniapp.route.MiniAppRouteUtils;
import com.zaltatro.android.app.miniapp.route.MiniAppShortCutEntity;
import com.zaltatro.android.app.splash.shortcut.ShortcutHandler;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.audioidentify.AudioIdentifyResultFragment;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.audioidentify.invoke.ShiquInvokeHandler;
import com.zaltatro.android.audioidentify.helper.PlaybackHelper;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.cpm.presenter.CommonCpmPresenter;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudPlayListFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.third.api.KGMusicApiService;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentNavigator;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.BaseInstructionHandler;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.module.navigation.ModuleNavigator;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.reporter.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EditTextUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.EnterRequest;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.common.ShareBundleUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;
import com.zaltatro.framework.statistics.kpi.KpiReportTask;
import com.zaltatro.framework.statistics.kpi.PushOpenKpiTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiShareEntity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.sdk.external.base.push.service.MessageDispatcher;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks, AppCallback, GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {
    private final int requestCodeE;
    private final int requestPlaylistCode;
    private final int requestLoginCode;
    private Runnable pendingRunnable;
    public String currentSource;
    private int lastSwitchPosition;
    String sourceTag;
    PlaybackMessageHandler handler;
    public static WeakReference<MediaActivity> instance;
    private CommonCpmPresenter cpmHelper;
    private BootHelper helper2;

    private rx.l subscription2;

    public interface ReadyCallback {
        void onReady();
    }

    // Reports a play KPI when an instruction of type 5 arrives
    private class InstructionHandler extends BaseInstructionHandler {
        public InstructionHandler(String filter) {
            super(filter);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            if (instruction.type == 5) {
                StatisticsManager.submitNow(new KpiPlayCount(MediaActivity.this));
                return;
            }
        }
    }

    private void processIntentExtras2(final boolean safe) {
        if (DebugLog.enabled) {
            DebugLog.debug("tracer7", "processIntentExtras() call");
        }
        Intent intent = getIntent();
        if (!safe && intent != null && !TextUtils.isEmpty(intent.getDataString()) && !DisplayUtils.shouldSkipClipboardCheck(this)) {
            ClipBoardCmdManager.getInstance().setEnabled(false);
        }

        if (intent != null) {

            String roomid = IntentExtras.getString(intent, "KEY_ROOMID");
            if (!TextUtils.isEmpty(roomid)) {
                intent.putExtra("KEY_ROOMID", "");
                setIntent(intent);
                AbsFrameworkFragment frag = getCurrentFragment();
                if (frag instanceof MainFragmentContainer) {
                    ((MainFragmentContainer) frag).switchTab(2);
                }
                RoomEnterUtil.enterPcRoom(activityContext, roomid, Source.OTHER);
            } else {

                if (com.zaltatro.common.utils.IntentExtras.getBoolean(intent, "toGameCenter", false)) {
                    ModuleNavigator.openGameCenter(this, com.zaltatro.common.utils.IntentExtras.getString(intent, "jumpData"), false, 1);
                } else if (com.zaltatro.common.utils.IntentExtras.getBoolean(intent, "", false)) {
                    Bundle opt = new Bundle();
                    String opt2 = com.zaltatro.common.utils.IntentExtras.getString(intent, "toH5AreaTitle");
                    String url = com.zaltatro.common.utils.IntentExtras.getString(intent, "");

                    if (FragmentNavigator.getTopFragment() instanceof KGImmersionWebFragment) {

                        String s = ((KGImmersionWebFragment) FragmentNavigator.getTopFragment()).getTitleDelegate().getTitle();
                        String pageTag = ((KGImmersionWebFragment) FragmentNavigator.getTopFragment()).getPageTag();
                        if ((url == null || !url.equals(pageTag)) && (opt2 == null || !opt2.equals(s))) {
                            JSONObject o = new JSONObject();
                            try {
                                o.put("url", url);
                                o.put("title", url);
                                o.put("hasBar", 1);
                                ((KGImmersionWebFragment) FragmentNavigator.getTopFragment()).openUrlByInner(o.toString());

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                    } else if (FragmentNavigator.getTopFragment() instanceof KGFelxoWebFragment) {

                        String s = ((KGFelxoWebFragment) FragmentNavigator.getTopFragment()).getTitleDelegate().getTitle();
                        String pageTag = ((KGFelxoWebFragment) FragmentNavigator.getTopFragment()).getPageTag();

                        if ((url == null || !url.equals(pageTag)) && (opt2 == null || !opt2.equals(s))) {
                            JSONObject o = new JSONObject();
                            try {
                                o.put("url", url);
                                o.put("title", url);
                                o.put("hasBar", 1);
                                ((KGFelxoWebFragment) FragmentNavigator.getTopFragment()).openUrlByInner(o.toString());

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        opt.putString("web_url", com.zaltatro.common.utils.IntentExtras.getString(intent, ""));
                        opt.putString("web_title", com.zaltatro.common.utils.IntentExtras.getString(intent, "toH5AreaTitle"));
                        FragmentNavigator.startFragment(KGImmersionWebFragment.class, opt);
                    }

                    BackgroundServiceUtil.trace(
                            new EasyTraceTask(EasyTraceEvent.OPEN_H5_AREA).setIvar1(com.zaltatro.common.utils.IntentExtras.getString(intent, "toH5AreaTitle")));
                }
            }


            String action = intent.getAction();
            traceViewAction(action, intent.getData());
            if ("com.zaltatro.mixes.push.VIEW_OPPO".equals(action) && intent.getExtras() != null) {
                MessageDispatcher.onOPNotificationMessageClicked(this, getIntent());
            } else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null
                    && intent.getData().toString().startsWith("customscheme://com.zaltatro.android.mixes/notify_detail")) {
                MessageDispatcher.onHWNotificationMessageClicked(this, getIntent());
            } else if ("com.zaltatro.android.show_playpage".equals(action)) {
                openPlayerFromIntent(intent);
            } else if ("com.zaltatro.android.show_dailybill_page".equals(action)) {
                NavigationUtils.openDailyBill(getCurrentFragment(), true);
            } else if ("com.zaltatro.android.show_localmusic_page".equals(action)) {
                NavigationUtils.openLocalMusic(getCurrentFragment(), true);
            } else if ("com.zaltatro.android.action.search_from_xf".equals(action)) {
                startSearchFromIntent(intent);
            } else if ("com.zaltatro.android.action.invoke_for_shiqu_app".equals(action)) {
                ShiquInvokeHandler.handle(intent, this, safe);
            } else if ("com.zaltatro.android.action.invoke_for_subapp".equals(action)) {
                sendDelayedMessage();
                openFragment(null, MyCloudPlayListFragment.class, null, false, false, false);
            } else if ("com.zaltatro.android.action.callup_for_scheme".equals(action)) {
                NavigationUtils.openByH5(this, intent.getStringExtra("data"), safe);
            } else if ("com.zaltatro.android.action.invoke_for_message_push".equals(action)) {
                Bundle bundle = null;
                int ctype = com.zaltatro.common.utils.IntentExtras.getInt(intent, "ctype", Integer.MIN_VALUE);
                bundle = com.zaltatro.common.utils.IntentExtras.getBundle(intent, "pushargs");
                if (bundle != null) {
                    if (ctype == 2) {
                        bundle.putString("key_identifier", "");
                        openFragment(null, AlbumDetailFragment.class, bundle, false, false, false);
                    } else if (ctype == 1) {
                        bundle.putString("key_identifier", "");
                        openFragment(null, MyCloudMusicListFragment.class, bundle, false, false, false);
                    }
                }
                int push_id = SettingPreferences.getInstance().getLastMessagePushContentId();
                StatisticsManager.submit(new PushOpenKpiTask(this.getActivity(), "open", push_id));
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && (intent.getData().toString().startsWith("mixesurl://start.fanxing")
                    || intent.getData().toString().startsWith("mixesurl://start.fanxing")
                    || intent.getData().toString().startsWith("mixesurl://start.fanxing"))) {
                try {
                    final String enterUrl = intent.getData().toString();
                    if (DebugLog.enabled) {
                        DebugLog.info("fx_share", "进入看模块链接: " + enterUrl);
                    }
                    AbsFrameworkFragment frag = getCurrentFragment();
                    if (frag instanceof MainFragmentContainer) {
                        ((MainFragmentContainer) frag).switchTab(2);
                    }
                    FanxingMediaWrapper.loadModule().c(new rx.b.e_2<IFanxingMediaModule, rx.e_2<?>>() {
                        @Override
                        public rx.e_2<?> call(IFanxingMediaModule iFanxingMediaModule) {
                            return iFanxingMediaModule.handleEnterUrl(activityContext, new EnterRequest.Builder().fromUrl(enterUrl));
                        }

                    }).c(new rx.b.e_2<Object, rx.e_2<IFanxingTargetWrapperManager>>() {
                        @Override
                        public rx.e_2<IFanxingTargetWrapperManager> call(Object o) {
                            return FanxingModule.getInstanceAsynchronous();
                        }

                    }).a(new rx.b.b_2<IFanxingTargetWrapperManager>() {
                              @Override
                              public void call(IFanxingTargetWrapperManager manager) {
                                  manager.getFanxingTargetWrapper().handleShareEntrance(activityContext, enterUrl);
                              }
                          },
                            new SimpleErrorAction1());
                    intent.setData(null);

                } catch (Exception e) {
                }

            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && intent.getData().toString().startsWith("mixesurl://start.weixin")) {//微信社区分享
                try {
                    if (NavigationUtils.openByH5(this, URLDecoder.decode(intent.getData().toString(), "UTF-8"), safe)) {
                        return;
                    }
                    String URL = URLDecoder.decode(intent.getData().toString(), "UTF-8");

                    if (URL.indexOf("isbill=true") != -1) {// 是歌单
                        if (URL.indexOf("mixesurl://start.weixin?") != -1) {
                            URL = URL.replace("mixesurl://start.weixin?", "");
                            String[] split = URL.split("&");
                            int billId = Integer.MIN_VALUE;
                            int billtype = Integer.MIN_VALUE;
                            long suid = Integer.MIN_VALUE;
                            int slid = Integer.MIN_VALUE;
                            int singid = Integer.MIN_VALUE;
                            String cname = "";
                            String description = "";
                            String shareUrl = "";
                            String singer = "";
                            for (String str : split) {

                                if (str.contains("")) {
                                    String[] id = str.split("=");
                                    billId = EditTextUtils.parseInt(id[1]);
                                } else if (str.contains("ctype=")) {// 普通歌单
                                    String[] id = str.split("=");
                                    billtype = EditTextUtils.parseInt(id[1]);

                                } else if (str.contains("cname=")) { // 歌单名称
                                    String[] name_type = str.split("=");
                                    cname = URLDecoder.decode(name_type[1]);


                                } else if (str.contains("singer=")) {
                                    String[] singer_type = str.split("=");
                                    singer = URLDecoder.decode(singer_type[1]);

                                } else if (str.contains("description=")) { // 描述
                                    String[] d_type = str.split("=");
                                    description = URLDecoder.decode(d_type[1]);
                                } else if (str.contains("")) {
                                    String[] s_type = str.split("=");
                                    shareUrl = URLDecoder.decode(s_type[1]);
                                } else if (str.contains("suid=")) {
                                    String[] suid_type = str.split("=");
                                    suid = EditTextUtils.parseInt(suid_type[1]);
                                } else if (str.contains("slid=")) {
                                    String[] slid_type = str.split("=");

                                    slid = EditTextUtils.parseInt(slid_type[1]);

                                } else if (str.contains("singerid=")) {
                                    String[] s_type = str.split("=");
                                    singid = EditTextUtils.parseInt(s_type[1]);

                                }
                            }
                            if (DebugLog.enabled) {
                                DebugLog.info("test1", shareUrl + "");
                            }
                            Bundle bundle = new Bundle();
                            if (billtype == 2) {
                                //专辑跳转专辑界面
                                bundle = ShareBundleUtil.buildAlbumBundle(activityContext, billId, cname, description, shareUrl, singid, singer);
                                bundle.putBoolean("isauto_play", true);// 自动播放
                                openFragment(null, AlbumDetailFragment.class, bundle, false, false, false);

                            } else if (billtype == 1) {
                                //进入我的界面
                                bundle = ShareBundleUtil.buildPlaylistBundle(billId, cname, shareUrl, suid, slid);
                                bundle.putBoolean("isauto_play", true);// 自动播放
                                openFragment(null, MyCloudMusicListFragment.class, bundle, false, false, false);


                            } else if (billtype == Integer.MIN_VALUE) {
                                //个人的歌单详情页面
                                bundle = ShareBundleUtil.buildUserPlaylistBundle(cname, shareUrl, suid, slid);
                                bundle.putBoolean("isauto_play", true);// 自动播放
                                openFragment(null, MyCloudMusicListFragment.class, bundle, false, false, false);
                            }


                        }
                    } else {
                        String substring = URL.substring(URL.indexOf("=") + 1, URL.length());
                        String hash_shareUrl = substring.substring(0, substring.indexOf("&"));
                        String substring2 = substring.substring(substring.indexOf("=") + 1, substring.length());
                        String sharename = substring2.substring(0, substring2.indexOf("&") == -1 ? substring2.length() : substring2.indexOf("&"));
                        KGSong kgSong = new KGSong("");
                        kgSong.setDisplayName(sharename);
                        kgSong.setHashValue(hash_shareUrl);
                        kgSong.setSourceType(1);
                        PlaybackServiceUtil.playSongs(getApplicationContext(), new KGSong[]{kgSong}, 0, -3L, Initiator.create(2097152L), MediaActivity.this.getMusicFeesDelegate());
                        openPlayer();

                        //上报KPI
                        KpiShareEntity kpiShareEntity = new KpiShareEntity();
                        kpiShareEntity.setSongName(sharename);
                        kpiShareEntity.setType(1);
                        kpiShareEntity.setSource(2);
                        kpiShareEntity.setHash(hash_shareUrl);
                        StatisticsManager.submit(new KpiReportTask(MediaActivity.this.getApplicationContext(), kpiShareEntity));
                    }

                } catch (Exception e) {
                    DebugLog.printException(e);
                }
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && (intent.getData().toString().startsWith("")
                    || intent.getData().toString().startsWith("")
                    || intent.getData().toString().startsWith(""))) {
                try {
                    final String enterUrl = intent.getData().toString();

                    if (DebugLog.enabled) {
                        DebugLog.info("", enterUrl + "");
                    }
                    AbsFrameworkFragment frag = getCurrentFragment();
                    if (frag instanceof MainFragmentContainer) {
                        ((MainFragmentContainer) frag).switchTab(3);
                    }
                    KtvModuleManager.load("").a(new rx.b.b_2<KtvDialogFactory>() {

                        public void call(KtvDialogFactory ktvDialogFactory) {
                            ktvDialogFactory.getKtvTarget().handleEnterUrl(enterUrl);
                        }
                    }, new EmptyCallback(false));
                    intent.setData(null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (DisplayUtils.isSmsShareIntent(intent)) {//短信分享
                try {
                    final String url = intent.getData().toString();
                    if (DebugLog.enabled) {
                        DebugLog.info("MediaActivity", "短信链接拉起: " + url);
                    }
                    subscription2 = rx.e_2
                            .a(0)
                            .b(Schedulers.io())
                            .d(new rx.b.e_2<Integer, ConfigResponse>() {
                                @Override
                                public ConfigResponse call(Integer integer) {
                                    return (new ConfigFetcher()).fetchConfigWith(url, true);
                                }
                            })
                            .a(AndroidSchedulers.mainThread())
                            .a(new rx.b.b_2<ConfigResponse>() {
                                @Override
                                public void call(ConfigResponse response) {
                                    String svar1;
                                    if (response != null && URLUtil.isNetworkUrl(response.data)) {
                                        KugouWebUtils.openWebFragment("", response.data);
                                        svar1 = "";
                                    } else {
                                        svar1 = "";
                                    }
                                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SMS_LINK_OPEN)
                                            .setSvar1(svar1)
                                            .setSvar2(url));
                                }
                            }, new rx.b.b_2<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SMS_LINK_OPEN)
                                            .setSvar2(url));
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();

                    final String url = intent.getData() != null ? intent.getData().toString() : "";
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SMS_LINK_OPEN)
                            .setSvar2(url));
                }
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && intent.getData().toString().startsWith("")) {//加载web页面
                String url = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    Bundle opt = new Bundle();
                    opt.putBoolean("felxo_fragment_has_menu", false);
                    opt.putString("web_url", url);
                    FragmentNavigator.startFragment(KGFelxoWebFragment.class, opt);
                }

            } else if ("kugou.intent.action.SHORTCUT".equals(action)) {//快捷方式
                ShortcutHandler.handle(intent);
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && (intent.getData().toString().startsWith("kmain")
                    || intent.getData().toString().startsWith("")
                    || intent.getData().toString().startsWith("kmaout"))) {//小程序单页面路由
                MiniAppRouteUtils.routeByUrl(intent.getData().toString());
            } else if ("app_route_action".equals(action)) {//外部接入的小程序路由
                String route = intent.getStringExtra("app_route_path");
                String name = intent.getStringExtra("app_route_name");
                String icon = intent.getStringExtra("app_route_icon");
                String desc = intent.getStringExtra("app_route_desc");
                String company = intent.getStringExtra("app_route_company");
                String proc = intent.getStringExtra("app_route_proc");
                int gameId = intent.getIntExtra("app_route_game_id", 0);
                int players = intent.getIntExtra("app_route_players", 0);
                int version = intent.getIntExtra("app_route_game_version", 0);
                boolean mute = intent.getBooleanExtra("app_route_mute_voice", false);

                MiniAppShortCutEntity toOpen = new MiniAppShortCutEntity();
                toOpen.setName(name);
                toOpen.setIcon(icon);
                toOpen.setDesc(desc);
                toOpen.setCompany(company);
                toOpen.setProc(proc);
                toOpen.setRoute(route);
                toOpen.setGameId(gameId);
                toOpen.setPlayers(players);
                toOpen.setAppVersion(version);
                toOpen.setMuteVoice(mute);

                MiniAppRouteUtils.openShortcut(this, toOpen);
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && intent.getData().toString().startsWith("")) {
                PopupMenuFactory.handleUri(this, intent.getData(), safe);
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && intent.getData().toString().startsWith("kugou://active.aidl")) {
                Intent s_intent = new Intent();
                s_intent.setClass(this, KGMusicApiService.class);
                s_intent.putExtra("scheme", intent.getData().toString());
                startService(s_intent);
            } else if ("show_record_permission".equals(action)) {
                com.zaltatro.common.permission.KGPermission.with(this).runtime()
                        .permission("android.permission.RECORD_AUDIO")
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                ToastUtils.show(getApplicationContext(), "已获取录音权限，请重新进行识曲");
                            }
                        }).onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        ToastUtils.show(getApplicationContext(), "");
                    }
                }).start();
            } else if ("show_audio_identify_result".equals(action)) {
                if (intent.getExtras() == null) return;
                KGSong kgSong = intent.getExtras().getParcelable("kgsong");
                if (kgSong == null) return;
                if (getCurrentFragment() != null && getActivity() != null) {
                    if (PlaybackServiceUtil.comparePlaySongAndInputSong(kgSong)) {
                        if (!PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.play();
                        }
                    } else {
                        PlaybackHelper.playSong(kgSong, getCurrentFragment().getPageKey(), getActivity());
                    }
                    openPlayer();
                }
            } else if ("show_login_view".equals(action)) {
                NavigationUtils.startLoginFragment(activityContext, "");
            } else if ("com.zaltatro.android.music_identify_open_fragment".equals(action)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_music_identify_notification", true);
                NavigationMoreUtils.openMusicIdentify(getCurrentFragment(), bundle);
            } else if ("com.zaltatro.android.music_identify_show_main_result".equals(action)) {
                if (!intent.getBooleanExtra("is_result", false)) {
                    if (getCurrentFragment() != null
                            && getCurrentFragment() instanceof NewAudioIdentifyFragment) return;
                    Bundle bundle = new Bundle();
                    bundle.putString("from_source", "");
                    NavigationMoreUtils.openMusicIdentify(getCurrentFragment(), bundle);
                } else {
                    Bundle bundle = intent.getBundleExtra("result_bundle");
                    if (bundle != null
                            && getCurrentFragment() != null) {
                        getCurrentFragment().startFragmentFromRecent(AudioIdentifyResultFragment.class, bundle, true);
                    }
                }
            } else {
                final Uri data = intent.getData();
                if (data != null && data.toString().length() > 0) {
                    handleOpenMusicIntent(intent);
                }
            }
        }

        if (safe) {
            reloadQueueIfEmpty();
            if (!UserPrefs.hasValidUser()) {
                if (null != intent && null != intent.getData() && intent.getData().toString().startsWith("mixesurl://start.weixin")) {
                    if (DebugLog.isEnabled())
                        DebugLog.debug("", "start from H5, ignore login jump");
                    return;
                }
                NavigationUtils.startFlutterMainPage();
            }
        }
    }
}
