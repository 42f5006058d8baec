package com.zaltatro.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.follow.mine.MineTabEvent;
import com.zaltatro.android.audiobook.mainv2.DiscoveryRadioMainFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.DownloadHistroyFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.msgcenter.MessageCenterFragment;
import com.zaltatro.android.mymusic.localmusic.LocalAudiosMainFragment;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.mymusic.playlist.airec.AIRecFragment;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.resumeplaylist.ui.DownloadHistoryAcitivity;
import com.zaltatro.android.resumeplaylist.ui.ResumePlaylistAcitivity;
import com.zaltatro.android.resumeplaylist.ui.ResumePlaylistFragment;
import com.zaltatro.android.tingdiy.TingDiyState;
import com.zaltatro.android.tool.KgToolFragment;
import com.zaltatro.android.useraccount.IdentityAuthFragment;
import com.zaltatro.android.useraccount.WalletWithdrawGuideFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.network.check.NetworkChecker;
import com.zaltatro.common.plugin.CrashReporter;
import com.zaltatro.common.plugin.ModuleInfo;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

/**
 * Static navigation helpers. Each one builds the arguments a page reads, opens it as a fragment or
 * activity, and in some cases records a trace or timing. Bundle and extra keys must match the
 * names the target page reads, typos included.
 */
public class NavigationUtils {
    public static String interstitialMarkHash;
    public static String goToPlayPageHash;
    public static boolean isKuGouSchemePageAutoPlay;

    public static void startLocalAudiosMainFragment(AbsFrameworkFragment absFrameworkFragment, boolean autoPlay) {
        // Timing starts before startFragment, so the page launch is included. The autoPlay value
        // is not read here, and the auto-play flag is always false.
        ApmReporter.getInstance().start("41001");
        Bundle bundle = new Bundle();
        // The page opens on the download tab.
        bundle.putInt("BUNDLE_KEY_SWITCH_TAB_INDEX",
                LocalAudiosMainFragment.DOWNLOAD_TAB_INDEX);
        Context context = KGApplication.getContext();
        bundle.putString("title_key",
                context.getString(R.string.bsg));
        bundle.putBoolean("kugou_scheme_page_auto_paly", false);
        bundle.putString("song_source", SourcePathTracer.LOCAL_AUDIOS);
        absFrameworkFragment.startFragment(LocalAudiosMainFragment.class, bundle, true, true);
    }

    public static void startHistoryMainFragment(AbsFrameworkFragment absFrameworkFragment) {
        startHistoryMainFragmentWithAutoPlay(absFrameworkFragment, false);
    }

    /**
     * 跳转至历史记录页面
     */
    public static void startHistoryMainFragmentWithAutoPlay(AbsFrameworkFragment absFrameworkFragment, boolean autoPlay) {
        // Timing starts before the page opens, as in the local audios helper.
        ApmReporter.getInstance().start("41005");
        Bundle bundle = new Bundle();
        Context context = KGApplication.getContext();
        bundle.putString("title_key",
                context.getString(R.string.buw));
        bundle.putInt("playlist_id_key", 2);
        bundle.putBoolean("kugou_scheme_page_auto_paly", autoPlay);
        absFrameworkFragment.startFragment(HistoryMainFragment.class, bundle, true, true);
    }

    /**
     * 跳转到下载历史
     */
    public static void startDownloadHistoryFragment(DelegateFragment delegateFragment, String from) {
        // No arguments are passed. The trace is recorded after the start call returns.
        delegateFragment.startFragment(DownloadHistroyFragment.class, null);
        BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.DOWNLOAD_HISTORY)
                .setFo(from));
    }

    public static void startDownloadHistoryActivity(Activity activity, String from) {
        // The trace is recorded after the start call returns, as in the fragment variant.
        Intent intent = new Intent(activity, DownloadHistoryAcitivity.class);
        activity.startActivity(intent);
        BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.DOWNLOAD_HISTORY)
                .setFo(from));
    }

    /**
     * 跳转到断点续传页面
     */
    public static void startResumePlaylistFragment(AbsFrameworkFragment absFrameworkFragment, String from, String sourcePath) {
        // Login is checked first, so logged-out users go to login even without a network. Network,
        // then online mode, must both pass before the page opens.
        if (UserPrefs.isLoggedIn()) {//已登录
            if (!DisplayUtils.hasNetwork(absFrameworkFragment.getHostContext())) {
                ToastUtils.showResToast(
                        absFrameworkFragment.getHostContext(), R.string.c2a);
                return;
            }

            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineTip(absFrameworkFragment.getHostContext());
                return;
            }

            DebugLog.d("wwhFo", "source path :" + sourcePath);
            Bundle bundle = new Bundle();
            bundle.putString("fromSource", sourcePath);
            absFrameworkFragment.startFragment(ResumePlaylistFragment.class, bundle);

            // The trace is recorded only when the page was actually started. Early returns and the
            // login branch record nothing.
            BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.RESUME_PLAYLIST)
                    .setFo(sourcePath));
        } else {
            // The login source tag is "go_to_resume_playlist:" followed by the caller's from
            // value.
            KGSystemUtil.startLoginFragment(
                    absFrameworkFragment.getHostContext(), "go_to_resume_playlist:" + from, "其他");
        }
    }

    public static void startResumePlaylistActivity(Activity activity, String from, String sourcePath) {
        // Same rules as the fragment variant. The source path travels as intent extras instead of
        // fragment arguments.
        if (UserPrefs.isLoggedIn()) {//已登录
            if (!DisplayUtils.hasNetwork(activity)) {
                ToastUtils.showResToast(activity, R.string.c2a);
                return;
            }

            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineTip(activity);
                return;
            }

            DebugLog.d("wwhFo", "source path :" + sourcePath);
            Bundle bundle = new Bundle();
            bundle.putString("fromSource", sourcePath);
            Intent intent = new Intent(activity, ResumePlaylistAcitivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);

            BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.RESUME_PLAYLIST)
                    .setFo(sourcePath));
        } else {
            KGSystemUtil.startLoginFragment(
                    activity, "go_to_resume_playlist:" + from, "其他");
        }
    }

    /**
     * 跳转到AI推荐页面
     */
    public static void startAiRecFragment(DelegateFragment delegateFragment, Playlist playlist, String from) {
        // Defaults are recmod 0 and isFmTrace false, with a new empty bundle.
        startAiRecFragmentWithArgs(delegateFragment, new Bundle(), playlist, from, 0, false);
    }

    public static void startAiRecFragmentWithTrace(DelegateFragment delegateFragment, Playlist playlist, String from, boolean isFmTrace) {
        startAiRecFragmentWithArgs(delegateFragment, new Bundle(), playlist, from, 0, isFmTrace);
    }

    public static void startAiRecFragmentWithSource(DelegateFragment delegateFragment, String from, int recmod, boolean isFmTrace) {
        startAiRecFragmentWithArgs(delegateFragment, new Bundle(), null, from, recmod, isFmTrace);
    }

    /**
     * The caller's bundle is filled in place, so any keys the caller set beforehand reach the
     * page. The entered mark is always recorded, even if the start fails later.
     */
    public static void startAiRecFragmentWithArgs(DelegateFragment delegateFragment, Bundle bundle, Playlist playlist, String from, int recmod, boolean isFmTrace) {
        PreferenceManager2.getInstance().markAiRecEntered();
        // With a null playlist, none of the playlist keys are written, and the page gets only the
        // source and recmod.
        if (playlist != null) {
            bundle.putInt("ai_rec_playlist_id", playlist.getListId());
            bundle.putInt("ai_rec_playlist_type", playlist.getListType());
            bundle.putString("ai_rec_playlist_name", playlist.getListName());
            bundle.putParcelable("ai_rec_playlist", playlist);
        }
        bundle.putString("ai_rec_source", from);
        bundle.putInt("ai_rec_recmod", recmod);
        delegateFragment.startFragment(AIRecFragment.class, bundle);
        BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.AI_REC)
                .setFo(from)
                .setSvar2(String.valueOf(isFmTrace ? 1 : 0)));
    }

    /**
     * 跳转到消息中心
     */
    public static void startMessageCenterFragment(Bundle bundle) {
        // With no top fragment, nothing opens and no error is shown.
        AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
        if (topFragment != null) {
            if (topFragment instanceof MainFragmentContainer) {
                ((MainFragmentContainer) topFragment).switchToTab(2);
                FragmentLauncher.showFragment(MainFragmentContainer.class, null);
                EventBus.getDefault().post(new MineTabEvent(bundle));
            } else {
                topFragment.startFragment(MessageCenterFragment.class, bundle);
            }
        }

    }

    /**
     * 跳转到搜索发现页面
     */
    public static void startDiscoveryMainFragment(DelegateFragment delegateFragment) {
        delegateFragment.startFragment(DiscoveryMainFragment.class, null);
    }

    public static void startDiscoveryMainFragmentTab2(AbsFrameworkFragment absFrameworkFragment) {
        Bundle bundle = new Bundle();
        // The start tab is passed as an index. The sibling helpers below send 3 and 4, and the
        // plain variant sends none.
        bundle.putInt("key_discovery_main_start_tab", 2);
        absFrameworkFragment.startFragment(DiscoveryMainFragment.class, bundle);
    }


    public static void startDiscoveryMainFragmentTab3(DelegateFragment delegateFragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_discovery_main_start_tab", 3);
        delegateFragment.startFragment(DiscoveryMainFragment.class, bundle);
    }

    public static void startDiscoveryMainFragmentTab4(DelegateFragment delegateFragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_discovery_main_start_tab", 4);
        delegateFragment.startFragment(DiscoveryMainFragment.class, bundle);
    }

    public static void startMainFragmentContainer(DelegateFragment delegateFragment) {
        // prepareForMain runs before the container starts from recent.
        ActivityLauncher.prepareForMain(delegateFragment, false);
        delegateFragment.startFragmentFromRecent(MainFragmentContainer.class, null);
    }

    public static void startRadioListFragment(DelegateFragment delegateFragment) {
        delegateFragment.startFragment(DiscoveryRadioMainFragment.class, null);
    }

    /**
     * 跳转到音乐工具
     */
    public static void startKgToolFragment(DelegateFragment delegateFragment) {
        delegateFragment.startFragment(KgToolFragment.class, null);
    }

    /**
     * 认证身份页面
     */
    public static void startIdentityAuthFragment(DelegateFragment fragment, Bundle bundle) {
        fragment.startFragment(IdentityAuthFragment.class, bundle);
    }

    /**
     * 钱包提现指引页面
     */
    public static void startWalletWithdrawGuideFragment(DelegateFragment fragment, Bundle bundle) {
        fragment.startFragment(WalletWithdrawGuideFragment.class, bundle);
    }

    /**
     * 创建房间
     */
    public static void createKuqunRoom(String kw) {
        // Timing starts before the main page opens, so the navigation itself is included in the
        // measurement.
        KuqunUtils.startTiming("create");
        KuqunCommonNavUtil.openMainPage(kw);
    }


    public static void startRingtoneMainFragment(AbsFrameworkFragment fragment) {
        startRingtoneMainFragmentWithArgs(fragment, null);
    }

    public static void startRingtoneMainFragmentWithArgs(AbsFrameworkFragment fragment, Bundle args) {
        // This reads the entered flag before markModuleEnter below sets it, so it reflects earlier
        // entries. "2" is reported when the module was already entered and "1" when it was not.
        boolean isCampaignEntity =
                CrashReporter.getInstance(KGCommonApplication.getContext()).hasModuleEntered(ModuleInfo.RINGTONE);
        if (isCampaignEntity) {
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENITER_RING_MAIN, "state_1", "2");
        } else {
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENITER_RING_MAIN, "state_1", "1");
        }
        // Ringtone pages are loaded by class name, so this file needs no compile-time reference to
        // them. The module mark is set before the lookup, and a ClassNotFoundException clears it
        // again. A failed lookup is only logged, and nothing opens.
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment");
            // The cast is unchecked. Because of generic erasure it performs no runtime check, so
            // the named class must really extend AbsFrameworkFragment.
            fragment.startFragment((Class<? extends AbsFrameworkFragment>) headTabIndexConfig, args);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }


    public static void startRingtoneTopicFragment(AbsFrameworkFragment fragment, Bundle args) {
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.fragment.KGTopicFragment");
            fragment.startFragment((Class<? extends AbsFrameworkFragment>) headTabIndexConfig, args);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }




    /*****************************彩铃*************************************************/

    public static void startColorRingtoneFramgent(AbsFrameworkFragment fragment, Bundle args) {
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment");
            fragment.startFragment((Class<? extends AbsFrameworkFragment>) headTabIndexConfig, args);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }


    public static void startColorRingListFragment(AbsFrameworkFragment fragment, Bundle args) {
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.fragment.ColorRingListFragment");
            fragment.startFragment((Class<? extends AbsFrameworkFragment>) headTabIndexConfig, args);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }

    /**
     * Only ClassNotFoundException is caught. videoEntity, song and ringtoneFile must all be
     * non-null, or the call throws before any activity starts.
     */
    public static void startVideoPreviewActivity(Activity context,
                                                 SvVideoInfoEntity.DataBean videoEntity, KGSong song, KGFile ringtoneFile, long startPos,
                                                 String reportEntry) {
        try {
            // The network check runs before the module mark, so an offline tap leaves no mark
            // behind.
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(context).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.VideoPreviewActivity");

            Intent intent = new Intent();
            intent.putExtra("kg_from_type", 1);
            intent.putExtra("kg_video_cover", videoEntity.video_bss_img);
            intent.putExtra("kg_video_path", videoEntity.url);
            intent.putExtra("kg_file", ringtoneFile);
            intent.putExtra("kg_ring_path", ringtoneFile.getFilePath());
            intent.putExtra("kg_ring_begin", startPos);
            // An end position of 0 is always sent here. Only the begin position comes from the
            // caller.
            intent.putExtra("kg_ring_end", 0L);


            // Concatenating with "" turns the hash into a String whatever its declared type. A
            // null reference becomes the text "null".
            intent.putExtra("kg_video_hash", videoEntity.video_hash + "");
            intent.putExtra("kg_video_id", videoEntity.video_id);
            String videoName = videoEntity.video_title;
            // The video title is used when present. A null or empty title falls back to the song
            // name.
            intent.putExtra("kg_video_name", TextUtils.isEmpty(videoName) ? song.getSongName() : videoName);
            intent.putExtra("kg_song_name", song.getSongName());
            intent.putExtra("kg_ringtone_report_entry", reportEntry);
            intent.setClass(context, (Class<?>) headTabIndexConfig);
            context.startActivity(intent);
            // Playback is paused only after startActivity has returned without throwing.
            PlaybackServiceUtil.pause(44);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            e.printStackTrace();
        }
    }

    /*
      跳转到MV铃声页
     */
    public static void startMvRingtoneActivity(Activity context, MV mvData, String path, int quality) {
        try {
            // Null data or a null path stops here, before the device, network and module-mark
            // steps run.
            if (mvData == null || path == null) {
                ToastUtils.showTextToast(context, "视频获取失败，请稍后再试");
                return;
            }
            if (DeviceCapability.isVideoUnsupported()) {
                ToastUtils.showTextToast(KGCommonApplication.getContext(),
                        "您的手机暂时不支持该视频功能");
                return;
            }
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(context).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.MVRingtoneActivity");

            Intent intent = new Intent();
            intent.putExtra("mv_quality", quality);
            intent.putExtra("mv_data", (Serializable) mvData);
            intent.putExtra("kg_video_id", mvData.getStatus());
            intent.putExtra("kg_video_hash", mvData.getSingerName());
            intent.putExtra("kg_video_url", path);
            intent.putExtra("kg_content", mvData.getGenreValue());

            // 网络地址且无网络时不跳转
            if (path.startsWith("http") && !DisplayUtils.isNetworkConnected()) {
                ToastUtils.showShortToast(context, "当前无网络连接");
                return;
            }

            intent.setClass(context, (Class<?>) headTabIndexConfig);
            context.startActivity(intent);
            // This pauses with no argument, unlike the video preview path.
            PlaybackServiceUtil.pause();
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            e.printStackTrace();

        }
    }

    /**
     * All flags and values are forwarded unchanged. navSwitchType 0 sets this path apart from
     * startKGTingDiyActivityOnline, which sends 1.
     */
    public static void startKGTingDiyActivity(Activity context, KGFile kgFile,
                                              int ringtoneType, boolean isFromOnline, boolean isFromLocal,
                                              boolean isFromPlayer, boolean isDownladedOrCached,
                                              boolean isFromSearch, int sourceFrom, HashOffset hashOffset) {
        try {
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(context).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.KGTingDiyActivity");
            Intent tentToDIY = new Intent();
            tentToDIY.putExtra("isFromLocal", isFromLocal);
            tentToDIY.putExtra("isFromOnline", isFromOnline);
            tentToDIY.putExtra("isFromPlayer", isFromPlayer);
            tentToDIY.putExtra("isDownladedOrCached", isDownladedOrCached);
            tentToDIY.putExtra("kgFile", kgFile);
            tentToDIY.putExtra("hashOffset", hashOffset);
            tentToDIY.putExtra("navSwitchType", 0);
            tentToDIY.putExtra("isFromSearch", isFromSearch);
            tentToDIY.putExtra("ringtoneType", ringtoneType);
            tentToDIY.putExtra("sourceFrom", sourceFrom);
            tentToDIY.setClass(context, (Class<?>) headTabIndexConfig);
            context.startActivity(tentToDIY);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            e.printStackTrace();
        }
    }

    public static void openRingtoneSwitchWebPage(Activity context) {
        try {
            // The page is reached through a class name string, so no compile-time reference is
            // needed.
            String url = "http://ringtone.example/switch/switch_2.html";
            Bundle bundle = new Bundle();
            bundle.putString("web_url", url);
            // This flag is always false for this page.
            bundle.putBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);
            Intent intent = new Intent();
            intent.setClassName(context, "com.zaltatro.android.app.flexowebview.KGFelxoWebActivity");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception exception) {
            ToastMaker.makeText(context,
                    "无法下载，请先安装浏览器", 1).show();
        }
    }

    /**
     * 以在线方式跳转到铃声DIY页面，文件和搜索来源取自当前记录的状态
     */
    public static void startKGTingDiyActivityOnline(Activity context) {
        // The file and search flag are read from TingDiyState when this is called, so they must be
        // set first. No hashOffset or sourceFrom extra is sent.
        try {
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(context).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.KGTingDiyActivity");
            // isFromOnline is always true and the local, player and cached flags are always false.
            // ringtoneType is always 0.
            Intent tentToDIY = new Intent();
            tentToDIY.putExtra("isFromLocal", false);
            tentToDIY.putExtra("isFromOnline", true);
            tentToDIY.putExtra("isFromPlayer", false);
            tentToDIY.putExtra("isDownladedOrCached", false);
            tentToDIY.putExtra("kgFile", TingDiyState.currentFile);
            tentToDIY.putExtra("isFromSearch", TingDiyState.fromSearch);
            tentToDIY.putExtra("navSwitchType", 1);
            tentToDIY.putExtra("ringtoneType", 0);
            tentToDIY.setClass(context, (Class<?>) headTabIndexConfig);
            context.startActivity(tentToDIY);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            e.printStackTrace();
        }
    }

    /**
     * 跳转到铃声编辑，在线铃声，整合
     *
     * @param activity
     * @param kgFile   文件
     * @param isCache  是否已下载或者已缓存
     */
    public static void startKGRecordAndDiyActivityFromMediaActivity(Activity activity, KGFile kgFile, boolean isCache) {
        try {
            // Unlike the FromOnline variant, there is no network check here, so this path opens
            // even when offline.
            CrashReporter.getInstance(activity.getApplicationContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.KGRecordAndDiyActivity");
            Intent recorderActivityIntent = new Intent();
            // isFromOnline is always true. Whether the file is cached comes from the caller.
            recorderActivityIntent.putExtra("isFromOnline", true);
            recorderActivityIntent.putExtra("isDownladedOrCached", isCache);
            recorderActivityIntent.putExtra("kgFile", kgFile);
            recorderActivityIntent.setClass(activity, (Class<?>) headTabIndexConfig);
            activity.startActivity(recorderActivityIntent);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }

    /**
     * 跳转到铃声编辑，在线铃声，整合
     *
     * @param fragment DelegateFragment
     * @param kgFile   文件
     * @param isCache  是否已下载或者已缓存
     */
    public static void startKGRecordAndDiyActivityFromOnline(DelegateFragment fragment, KGFile kgFile, boolean isCache) {
        try {
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(fragment.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.KGRecordAndDiyActivity");
            Intent recorderActivityIntent = new Intent();
            recorderActivityIntent.putExtra("isFromOnline", true);
            recorderActivityIntent.putExtra("isDownladedOrCached", isCache);
            recorderActivityIntent.putExtra("kgFile", kgFile);
            recorderActivityIntent.setClass(fragment.getContext(), (Class<?>) headTabIndexConfig);
            // The intent's class is resolved with the fragment's context, but the start goes
            // through its activity. Both must be non-null, meaning the fragment must be attached.
            fragment.getActivity().startActivity(recorderActivityIntent);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }

    // 跳转到铃声编辑页- 离线
    public static void startKGRecordAndDiyActivityFromLocal(DelegateFragment fragment, KGFile kgFile, boolean isPlaying) {
        // The network is required even though this path handles a local, already downloaded file.
        try {
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(fragment.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.KGRecordAndDiyActivity");
            Intent recorderActivityIntent = new Intent();
            // isDownladedOrCached is always true here. isFromPlayer takes the caller's isPlaying
            // value.
            recorderActivityIntent.putExtra("isFromLocal", true);
            recorderActivityIntent.putExtra("isDownladedOrCached", true);
            recorderActivityIntent.putExtra("isFromPlayer", isPlaying);
            recorderActivityIntent.putExtra("kgFile", kgFile);
            recorderActivityIntent.setClass(fragment.getContext(), (Class<?>) headTabIndexConfig);
            fragment.getActivity().startActivity(recorderActivityIntent);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }

    /**
     * Overload for DelegateFragment callers. It opens the same class with the same module mark as
     * the AbsFrameworkFragment version.
     */
    public static void startColorRingListFragment(DelegateFragment fragment, Bundle args) {
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.fragment.ColorRingListFragment");
            fragment.startFragment((Class<? extends AbsFrameworkFragment>) headTabIndexConfig, args);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }

    /*****************************彩铃结束*************************************************/

    public static void startVipInfoFragmetn(Context context) {
        // Without a network, the context is cast to AbsBaseActivity to show the toast. Any other
        // context type throws ClassCastException on this path only.
        if (!DisplayUtils.hasNetwork(context)) {
            ((AbsBaseActivity) context).showToast(R.string.c2a);
            return;
        }
        // This online check uses UserPrefs.isOnline, whereas the resume-playlist paths use
        // EnvManager.isOnline.
        if (!UserPrefs.isOnline()) {
            DisplayUtils.showOfflineTip(context);

            return;
        }

        MusicFeeDispatcher.openVipPage(context, 1, 0, 0, 0, 1);
    }

    /**
     * The result of handleMixesUrl is returned unchanged. The fourth argument is always null here.
     */
    public static boolean openByH5(MediaActivity activity, String url, boolean needFinish) {
        return handleMixesUrl(activity, url, needFinish, null);
    }

    private static void openFanxingLiveRoom(long kugouId, long roomId, DelegateFragment delegateFragment, boolean isSong) {
        LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain().setLiveRoomType(LiveRoomType.PC);
        // A kugouId of zero or less is not set, and the builder keeps whatever it holds by
        // default. The room id is always set.
        if (kugouId > 0) {
            builder.setKugouId(kugouId);
        }
        // The room is entered with the application context, not the fragment's.
        builder.setRoomIdFromLong(roomId).enter(KGCommonApplication.getContext());
        if (isSong) {
            // The caller is finished only for songs, and only after enter has been called.
            delegateFragment.finish();
        }
    }

}
