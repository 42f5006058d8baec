package com.zaltatro.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.content.AlbumContentDetailMainFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentMainFragment;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.crossplatform.CrossPlatformConnectConfirmFragment;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.miniapp.utils.MiniAppLinkHandler;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.runmode.player.RunModePlayerManager;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.children.ChildrenMusicFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.launcher.Launcher;
import com.zaltatro.android.netmusic.bills.SpecialSimilarTagFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsPreference;
import com.zaltatro.android.netmusic.discovery.dailybills.dialog.LoginPromptDialog;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.netmusic.radio.RunningMainFragment;
import com.zaltatro.android.netmusic.ui.AlbumConcertMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.PlaylistExpertDetailFragment;
import com.zaltatro.android.userCenter.newest.UserCenterSongListFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.crash.CrashReporter;
import com.zaltatro.common.crash.ModuleInfo;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.fanxing.core.common.utils.FxToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.protocol.segue.SegueProtocol;
import com.zaltatro.ktv.delegate.SOpusCommonStatus;
import com.zaltatro.segue.helper.SegueLauncher;
import java.util.List;
import org.json.JSONObject;

/**
 * 页面跳转的工具类
 */
public class NavigationUtils {
    public static String currentPageTag;
    public static String pendingUrl;
    public static boolean isKuGouSchemePageAutoPlay;


    public static void openAlbumConcert(AbsFrameworkFragment absFragment, Bundle bundle) {
        if (absFragment == null) {
            return;
        }

        if (bundle != null) {
            // Works on a copy so the flags added below do not leak into the caller's Bundle.
            bundle = new Bundle(bundle);
        } else {
            // The initial capacity matches the two entries added on the web path.
            bundle = new Bundle(2);
        }

        // The switch is read on every call, so a config change applies from the next navigation.
        if (isFlexoWebEnabled()) {
            bundle.putBoolean("kg_felxo_web_show_album_concert_title", true);
            // Tab 0 is the default web tab. The native fragment path receives no tab.
            bundle.putInt("kg_felxo_web_show_album_concert_tab_key", 0);
            absFragment.startFragment(KGFelxoWebFragment.class, bundle);
        } else {
            absFragment.startFragment(AlbumConcertMainFragment.class, bundle);
        }
    }

    public static void openAlbumConcertTab(AbsFrameworkFragment absFragment, Bundle bundle) {
        if (absFragment == null) {
            return;
        }
        if (bundle != null) {
            bundle = new Bundle(bundle);
        } else {
            bundle = new Bundle(2);
        }

        if (isFlexoWebEnabled()) {
            bundle.putBoolean("kg_felxo_web_show_album_concert_title", true);
            // Tab 1 matches the tab index passed to startWithTab on the native path.
            bundle.putInt("kg_felxo_web_show_album_concert_tab_key", 1);
            absFragment.startFragment(KGFelxoWebFragment.class, bundle);
        } else {
            AlbumConcertMainFragment.startWithTab(absFragment, bundle, 1);
        }
    }

    public static void openYinyurenPage(Context c) {
        String yinyurenUrl = ConfigManager.getInstance().getString(ConfigKeys.MUSICIAN_ENTRY_URL);
        // Falls back to the fixed page when the config value is null or empty.
        if (StringUtils.isEmpty(yinyurenUrl)) {
            yinyurenUrl = "https://h5.zaltatro.com/apps/yinyueren/html/enter.html";
        }
        KugouWebUtils.startWebActivity(c, "", yinyurenUrl);
    }


    public static void openYinyurenFragment(AbsFrameworkFragment rFragment) {
        String webUrl = ConfigManager.getInstance().getString(ConfigKeys.MUSICIAN_ENTRY_URL);
        // Uses the same config key and fallback as openYinyurenPage, but opens an in-app web
        // fragment instead of an activity.
        if (StringUtils.isEmpty(webUrl)) {
            webUrl = "https://h5.zaltatro.com/apps/yinyueren/html/enter.html";
        }

        Bundle bundle = new Bundle();
        bundle.putString("web_url", webUrl);

        rFragment.startFragment(KGFelxoWebFragment.class, bundle);
    }

    /**
     * Returns true only for the exact value 1. Any other value, including an unset one, keeps the
     * native page.
     */
    public static boolean isFlexoWebEnabled() {
        return ConfigManager.getInstance().getInt(AppConstants.ALBUM_CONCERT_WEB_SWITCH) == 1;
    }

    public static void startRunningMode(AbsFrameworkFragment fromFragment, boolean setLast, String from) {
        if (DebugLog.DEBUG) {
            DebugLog.info("NavigationUtils", "toRunRadioPage");
        }
        // The login check comes first, then the play-mode check. Each returns without navigating.
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(fromFragment.getHostContext(), true, "\u5176\u4ed6");
            return;
        }

        if (PlaybackServiceUtil.isKugouPlayMode()) {
            ToastUtils.show(fromFragment.getHostContext(), "\u9177\u72d7Play\u6682\u4e0d\u652f\u6301\u8dd1\u6b65\u6a21\u5f0f\uff01");
            return;
        }

        PlayStateHolder.BackgroundStyle style = PlayerSettings.getCurrentStyle();
        Bundle b = new Bundle();
        b.putBoolean("set_last", setLast);
        b.putString("from", from);
        // A run-mode background style or a live runner counts as an ongoing run. If the runner has
        // used time, that session is resumed by showing the player. Otherwise run mode is saved
        // before the running page opens. Outside run mode the page opens without saving anything.
        if (style == PlayStateHolder.BackgroundStyle.Run || RunModePlayerManager.isRunnerRunning()) {
            if (PlaybackServiceUtil.runnerGetUsedTime() > 0) {
                fromFragment.showPlayerFragment(true);
            } else {
                PlayerPresenter.saveRunMode();
                fromFragment.startFragment(RunningMainFragment.class, b);
            }
        } else {
            fromFragment.startFragment(RunningMainFragment.class, b);
        }
    }


    public static void openChildrenZone(DelegateFragment childDelegateFragment, String fragmentType) {
        // The click is traced before the network check, so taps made offline are still counted.
        // The enter event below is traced only once a page has been attempted.
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.CHILDREN_ZONE_CLICK).setSvar1(fragmentType));
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }
        String chid_url = ConfigManager.getInstance().getString(AppConstants.CHILDREN_ZONE_URL);
        // The offline mini-app link is tried first. The web fragment opens only when that attempt
        // returns false, including when the configured URL cannot be handled.
        if (!MiniAppLinkHandler.tryOpenOfflineLink(childDelegateFragment, chid_url)) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", chid_url);
            bundle.putString("web_title", "\u513f\u7ae5\u4e13\u533a");
            bundle.putBoolean("is_tag_page", true);
            bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
            FragmentLauncher.startFragment(ChildrenMusicFragment.class, bundle);
        }
        // This is traced for both the offline link and the web fragment path.
        BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.CHILDREN_ZONE_ENTER).setSvar1(fragmentType));
    }

    public static void openMallPage(String from) {
        // The same click-then-enter tracing order as the children zone. An offline tap records
        // only the click.
        StatisticsReporter.trace(new EasyTraceTask(EasyTraceEvent.MALL_CLICK).setSvar1(from));
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }
        String url = ConfigManager.getInstance().getString(AppConstants.MALL_URL);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_title", "\u9177\u72d7\u5546\u57ce");
        bundle.putBoolean("extra_full_page", true);
        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putBoolean("is_hide_titlebar", true);
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
        StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.MALL_ENTER).setSvar1(from));
    }


    public static void openRingtoneDiyPage(String service, String phoneNum) {
        Bundle b = new Bundle();
        b.putBoolean("isFromRingDiy", true);
        // Empty values are left out, so the target sees the key absent rather than empty.
        if (!TextUtils.isEmpty(service)) {
            b.putString("service", service);
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            b.putString("phoneNum", phoneNum);
        }
        try {
            // The module is marked before the class is loaded by name, so crashes during startup
            // are attributed to it. The mark is cleared only when the class cannot be found. If
            // startFragment itself throws, the mark stays.
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModule(ModuleInfo.RINGTONE);
            // Loading by name lets a build without this class fail softly with a logged exception
            // instead of failing to link.
            FragmentLauncher.startFragment((Class) Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment"), b);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
            DebugLog.printException(e);
        }
    }

    public static void openRingtoneHtml5Page() {
        Bundle b = new Bundle();
        b.putBoolean("isFromInnerHtml5", true);
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModule(ModuleInfo.RINGTONE);
            FragmentLauncher.startFragment((Class) Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment"), b);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
            DebugLog.printException(e);
        }
    }

    public static void openDailyBillPage(AbsFrameworkFragment fragment) {
        // The login prompt appears only when there is no valid user and login is required. A
        // logged-out user may still open the page when login is not required.
        if (!UserPrefs.hasValidUser() && Launcher.isLoginRequired(2)) {
            LoginPromptDialog dialog = new LoginPromptDialog(fragment.getHostContext(), fragment);
            dialog.setLoggedIn(true);
            dialog.show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromrecpage", false);
            bundle.putBoolean("isfromnavi", false);
            bundle.putBoolean("is_from_queue", true);
            fragment.startFragment(DailyBillFragment.class, bundle);
            // The last open date is written only when the page actually opens, never when the
            // login dialog is shown.
            DailyBillsPreference.getInstance().setLastOpenDate(System.currentTimeMillis());
        }
    }

    public static void openDailyBillFromScheme(AbsFrameworkFragment fragment, boolean autoPlay) {
        if (!UserPrefs.hasValidUser() && Launcher.isLoginRequired(2)) {
            LoginPromptDialog dialog = new LoginPromptDialog(fragment.getHostContext(), fragment);
            dialog.show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromrecpage", false);
            bundle.putBoolean("isfromnavi", true);
            bundle.putBoolean("kugou_scheme_page_auto_paly", autoPlay);
            fragment.startFragment(DailyBillFragment.class, bundle);
            DailyBillsPreference.getInstance().setLastOpenDate(System.currentTimeMillis());
        }
    }


    public static void openPersonalFm(AbsFrameworkFragment fragment, String tag, boolean autoPlay) {
        PersonalFmMiddlePage.open(fragment, tag, autoPlay);
    }

    public static void openWebPage(String webUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("web_title", "\u9996\u5531\u4f1a");
        bundle.putString("web_url", webUrl);
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
    }

    public static void openPlayerPage(final AbsFrameworkFragment fragment) {
        // For long audio, the top alpha preference is reset and an event is posted before the
        // player opens, so listeners update first.
        if (PlayerSettings.isLongAudio()) {
            PreferenceManager2.getInstance().setPlayerTopAlpha(false);
            TopAlphaEvent event = new TopAlphaEvent((short) 6, 0f);
            PlayerEventBus.post(event);
        }
        fragment.startFragmentWithTarget(fragment.getMainFragmentContainer(),
                PlayerFragment.class, null, false, true);
    }

    public static void openCrossPlatformConfirm(AbsFrameworkFragment fragment, String qrCodeJson, String from) {
        // Both values are required. If either is missing, this returns silently and logs only in
        // debug mode.
        if (TextUtils.isEmpty(qrCodeJson) || TextUtils.isEmpty(from)) {
            if (DebugLog.isDebugMode()) {
                DebugLog.debug("TextUtils.isEmpty(mQrCodeJson) || TextUtils.isEmpty(mRecordFrom)");
            }
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("QR_CODE_JSON", qrCodeJson);
        bundle.putString("FROM", from);

        fragment.startFragmentWithTarget(fragment.getMainFragmentContainer(), CrossPlatformConnectConfirmFragment.class, bundle, false, true);
    }

    public static void openSpecialMasterPlaylist(AbsFrameworkFragment fragment, SpecialMasterInfo bean, int from) {
        // Null arguments are ignored rather than thrown.
        if (fragment == null || bean == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("extra_userid", bean.getTimestamp());
        bundle.putString("extra_name", bean.getTitle());
        bundle.putBoolean("extra_only_song_list", true);
        bundle.putSerializable("extra_special_master", bean);
        bundle.putInt("extra_from_source", from);
        bundle.putString("extra_entrance", "\u6b4c\u5355\u8fbe\u4eba");

        // When the current user id equals the value stored under extra_userid, the user's own song
        // list opens. Otherwise the expert detail page opens. Both receive the same bundle.
        if (UserPrefs.getValidUserId() == bean.getTimestamp()) {
            fragment.startFragment(UserCenterSongListFragment.class, bundle);
        } else {
            fragment.startFragment(PlaylistExpertDetailFragment.class, bundle);
        }
    }

    public static void openSpecialSimilarTag(DelegateFragment delegateFragment, String title, int tagId) {
        if (delegateFragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title_key", title);
        bundle.putInt("tag_id", tagId);

        delegateFragment.startFragment(SpecialSimilarTagFragment.class, bundle);
    }

    public static void openAlbumContentWithStoragePermission(final AbsFrameworkFragment fragment, final String mark,
            final boolean checkDraft) {
        if (!checkNetworkAndOsReady(fragment)) {
            return;
        }

        // With checkDraft set and the draft manager already loaded, this returns before any
        // permission prompt and opens nothing. Without checkDraft the loaded state is not
        // consulted.
        if (checkDraft && AlbumDraftManager.getInstance().isLoaded()) {
            return;
        }

        KGPermission.with(fragment.getActivity())
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // A denied permission only shows a toast. No page opens and no retry is
                        // made.
                        FxToastUtils.show(
                                fragment.getActivity(), "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", 0);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        AlbumContentMainFragment.startWithSource(fragment, checkDraft, mark);
                    }
                })
                .start();
    }


    public static void openAlbumContentFromShare(final AbsFrameworkFragment fragment, final String mark,
            final int type, final String json) {
        if (!checkNetworkAndOsReady(fragment)) {
            return;
        }

        // Unlike the storage-permission entry, this always returns early when the draft manager is
        // loaded.
        if (AlbumDraftManager.getInstance().isLoaded()) {
            return;
        }

        KGPermission.with(fragment.getActivity())
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FxToastUtils.show(
                                fragment.getActivity(), "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", 0);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Opens on whichever fragment is current when the grant arrives, not on
                        // the fragment passed in. If there is no current fragment, nothing opens
                        // and nothing is reported.
                        if (FragmentLauncher.getCurrentFragment() != null) {
                            AlbumContentMainFragment.startWithOperation(FragmentLauncher.getCurrentFragment(), type, json, mark);
                        }
                    }
                })
                .start();
    }


    public static void openGalleryPicker(final AbsFrameworkFragment fragment) {
        if (!checkNetworkAndOsReady(fragment)) {
            return;
        }
        // The login check runs after the network and OS checks. It sends the user to login without
        // requesting permissions.
        if (!UserPrefs.hasValidUser()) {
            startLoginFragment(fragment.getActivity(), "\u5206\u4eab");
            return;
        }
        KGPermission.with(fragment)
                .runtime()
                .permission(ImageUploadHelper.storagePermissions)
                .rationale(new KGCommonRational.Builder(fragment.getActivity()).
                        setTitleResId(R.string.ny).
                        setContentResId(R.string.o7).
                        setLocationResId(R.string.no)
                        .build())
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FxToastUtils.show(fragment.getActivity(), "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", 0);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ImagePickerBuilder.from(fragment)
                                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                                .withFilter(MinSizeFilter.create())
                                .setMinCount(1).setMaxCount(9)
                                .setRequestCode(19);
                    }
                })
                .start();


    }

    public static void startMusicPhotoPageFromOutside(final String json, MediaActivity mediaActivity) {
        if (DebugLog.isDebugMode()) {
            DebugLog.debug("gaogq", "startMusicPhotoPageFromAppOutSide: json = " + json);
        }
        // getCurrentFragment() may be null here. The network-ready check returns before touching
        // it, but the OS and network checks call getActivity() on it.
        if (!checkNetworkAndOsReady(mediaActivity.getCurrentFragment())) {
            return;
        }
        int type = 0;
        String data = "";
        // A null or empty json opens nothing. A parse failure leaves type at 0, which matches no
        // case, so nothing opens. A parsed type outside 1 to 7 is ignored the same way. A missing
        // "data" field is sent on as an empty string.
        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                JSONObject jObject = new JSONObject(json);
                type = jObject.optInt("type");
                data = jObject.optString("data", "");
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.printException(e);
            }
            // This runs after parsing and before any call, because every case passes the current
            // fragment on. A null fragment would reach getActivity() inside the permission
            // request.
            if (mediaActivity.getCurrentFragment() == null) {
                return;
            }
            switch (type) {
                case 1:
                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 1, data);
                    break;
                case 2:

                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 2, data);
                    break;
                case 3:

                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 3, data);
                    break;
                case 4:

                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 4, data);
                    break;
                case 5:
                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 5, data);
                    break;
                case 6:
                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 6, data);
                    break;
                case 7:
                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 7, data);
                    break;
            }
        }

    }

    // 检查在线模式、系统版本和网络是否可用
    public static boolean checkNetworkAndOsReady(AbsFrameworkFragment fragment) {
        // Checks run in a fixed order: offline mode, then OS level, then connectivity. Offline
        // mode is reported by broadcast rather than a toast, and it is the only check that does
        // not dereference the fragment.
        if (!UserPrefs.isNetworkReady()) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
            return false;
        }

        // API level 21 is Android 5.0. Older systems are refused here, before any permission
        // request.
        if (Build.VERSION.SDK_INT < 21) {
            ToastUtils.show(fragment.getActivity(), "\u5b89\u5353 5.0 \u4ee5\u4e0b\u7cfb\u7edf\u4e0d\u652f\u6301\u8be5\u529f\u80fd");
            return false;
        }

        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
            ToastUtils.show(fragment.getActivity(), R.string.c2a);
            return false;
        }

        return true;
    }

    public static void openAlbumContentMain(final AbsFrameworkFragment frargment) {
        if (!checkNetworkAndOsReady(frargment)) {
            return;
        }
        KGPermission.with(frargment.getActivity())
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FxToastUtils.show(frargment.getActivity(), "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", 0);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // This replaces the current fragment rather than stacking a new one, and
                        // passes no arguments.
                        frargment.replaceFragment(AlbumContentMainFragment.class, null);
                    }
                })
                .start();

    }

    public static void openAlbumCommentFromH5(final AbsFrameworkFragment frargment, final JSONObject jObject) {
        if (!checkNetworkAndOsReady(frargment)) {
            return;
        }
        KGPermission.with(frargment.getActivity())
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FxToastUtils.show(frargment.getActivity(), "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", 0);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // A null object, or a missing or empty content_id, opens nothing after the
                        // grant. Only content_id is carried to the detail page.
                        if (jObject != null) {
                            int type = jObject.optInt("type");
                            String headimg = jObject.optString("headimg");
                            String username = jObject.optString("username");
                            String content_id = jObject.optString("content_id");
                            if (content_id != null && !TextUtils.isEmpty(content_id)) {
                                Bundle bundle = new Bundle();
                                AlbumContentEntity entity = new AlbumContentEntity();
                                entity.setArticleId(content_id);
                                bundle.putSerializable("album_comment_data", entity);
                                bundle.putString("key_source", "H5\u5206\u4eab");
                                frargment.startFragment(AlbumContentDetailMainFragment.class, bundle);
                            }
                        }

                    }
                })
                .start();
    }

    public static void openSegueOpusRecording(int actionType,
            long sameUserInterval,
            AbsFrameworkFragment fragment,
            SegueProtocol.SegueInfo segueInfo,
            PlayerBase player,
            int type
    ) {
        OpusBaseInfo opusInfo = new OpusBaseInfo();
        // Integer.parseInt throws NumberFormatException when songid is null or not numeric.
        // Nothing here catches it, so it reaches the caller before launch.
        opusInfo.setSongId(Integer.parseInt(segueInfo.songid));
        opusInfo.setOpusHash(segueInfo.lead_merge_sound_hash);
        opusInfo.setOpusUrl(segueInfo.lead_merge_sound_url);
        opusInfo.setOpusId(type);
        opusInfo.setDescr("");
        opusInfo.setType(0);
        opusInfo.setOpusName(segueInfo.song_name);
        // lyric_id has the same NumberFormatException rule as songid.
        opusInfo.setLyricId(Integer.parseInt(segueInfo.lyric_id));
        opusInfo.setPlayer(player);

        SOpusCommonStatus commonStatus = new SOpusCommonStatus();
        commonStatus.setSongCover(segueInfo.song_cover);
        commonStatus.setSegment(segueInfo.segment);
        commonStatus.setLeadOriginalSoundHash(segueInfo.lead_original_sound_hash);
        commonStatus.setLeadOriginalSoundUrl(segueInfo.lead_original_sound_url);
        commonStatus.setSongHash(segueInfo.song_hash);
        commonStatus.setSingerName(segueInfo.singer_name);
        SegueLauncher.launch(actionType, fragment.getActivity(), fragment, opusInfo, commonStatus, sameUserInterval);
    }
}
