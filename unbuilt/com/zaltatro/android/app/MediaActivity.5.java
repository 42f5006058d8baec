package com.zaltatro.android.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.clipboardcmd.ClipBoardCmdManager;
import com.zaltatro.android.app.dialog.FanxingInstallDialog;
import com.zaltatro.android.app.drivemode.view.DriveModeGuideDialog;
import com.zaltatro.android.app.eq.CarBluetoothDialog;
import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.util.EqFlags;
import com.zaltatro.android.app.eq.entity.ViperCarEntity;
import com.zaltatro.android.app.eq.fragment.EQSettingFragment;
import com.zaltatro.android.app.eq.fragment.navi.ViperCarNavigator;
import com.zaltatro.android.app.fanxing.PlayerDisplayStateEvent;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager;
import com.zaltatro.android.app.minigame.ContinueDownloadDialog;
import com.zaltatro.android.app.minigame.utils.GameDownloadCache;
import com.zaltatro.android.app.playbar.PlayBarEvent2;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.advertise.jump.AdvertiseJumper;
import com.zaltatro.android.cpm.presenter.CommonCpmPresenter;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.setting.activity.MoreFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.common.utils.AppResumeHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.TipStatus;
import com.zaltatro.common.utils.TipStatusHelper;
import com.zaltatro.common.youngmode.YoungModeDialog;
import com.zaltatro.framework.musicfees.MusicPackageAdInfo;
import com.zaltatro.framework.netmusic.label.manager.LabelManager;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaActivity extends FrameworkActivity
        implements AndroidFragmentApplication.Callbacks, AppCallback, GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {

    private YoungModeDialog afManager;
    private PlayingBarPresenter playingBar;
    private PlaybackMessageHandler handler;

    public static WeakReference<MediaActivity> instance;

    @Override
    protected void onDelayInit() {
        super.onDelayInit();
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getDataString()) || DisplayUtils.isLaunchedFromRecents(this)) {
            if (getWindow() == null) {
                return;
            }
            if (Build.VERSION.SDK_INT > 28) {
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        ClipBoardCmdManager.getInstance().tryShowClipBoardCmdDialog();
                    }
                });
            } else {
                ClipBoardCmdManager.getInstance().tryShowClipBoardCmdDialog();
            }
        }
    }

    @Override
    protected void doOnResume() {
        super.doOnResume();
        AppResumeHelper.onResume();
    }

    public interface ActionCallback {
        void onDone();
    }

    private long startTime;
    private ContinueDownloadDialog miniGame;
    private Runnable pendingRunnable2;
    private MediaHandler uiHandler;
    private FanxingInstallDialog dialog;

    private class InstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {
        public InstructionHandler(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            switch (instruction.type) {
                case 5:
                    StatisticsManager.submit(new KpiPlayCount(MediaActivity.this));
                    break;
            }
        }

    }

    @Override
    public void onDisplayStateChanged(boolean isContinue, boolean mIsScreenLocked) {
        super.onDisplayStateChanged(isContinue, mIsScreenLocked);

        if (!isContinue && !mIsScreenLocked) {
            if (playingBar != null && playingBar.isAdPlaying()) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("");
                }

                LyricRefreshHandle.getInstance().refresh();
            }
        }

        if (!mIsScreenLocked) {
            EventBus.getDefault().post(new PlayerDisplayStateEvent(false));
            //正在播放时，延迟200毫秒通知播放条刷新
            if (PlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPlaying()) {
                if (uiHandler != null) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new PlayBarEvent2(306, null));
                        }
                    }, 200L);
                }
            }
        }
    }

    YsVipTransInfo ysVipTransInfo;

    private rx.l subscription;
    private rx.l secondarySubscription;

    private boolean showDriveModePromo() {
        if (PreferenceManager2.getInstance().hasShownDriveModeGuide()) {
            return false;
        }
        if (UserPrefs.isPopupSuppressed()) {
            return true;
        }
        AbsFrameworkFragment absFrameworkFragment = getCurrentFragment();
        if (absFrameworkFragment instanceof MainFragmentContainer) {
            int key = ((MainFragmentContainer) absFrameworkFragment).getCurrentTabIndex();
            if (key != 2 && key != 99) {
                return false;
            } else {
                com.bumptech.glide.g_2.b(KGCommonApplication.getContext())
                        .a("http://img.example/commendpic/20190409/20190409150716522142.png")
                        .a(new com.bumptech.glide.f.b.g_2<com.bumptech.glide.load.resource.a.b_2>() {

                            @Override
                            public void a(com.bumptech.glide.load.resource.a.b_2 resource,
                                    com.bumptech.glide.f.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> glideAnimation) {

                                if (!LabelManager.getInstance().isDriveModeGuideAllowed()) {
                                    return;
                                }
                                AbsFrameworkFragment absFrameworkFragment = MediaActivity.this.getCurrentFragment();
                                if (absFrameworkFragment instanceof MainFragmentContainer) {
                                    int key = ((MainFragmentContainer) absFrameworkFragment).getCurrentTabIndex();
                                    if (key != 2 && key != 99) {
                                        return;
                                    }
                                }

                                DriveModeGuideDialog dialog = new DriveModeGuideDialog(MediaActivity.this.getActivity());
                                dialog.setImage(resource);
                                dialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            DataCollector.getInstance().trackClick(v);
                                        } catch (Throwable e) {
                                        }
                                        if (v.getId() == R.id.fia) {
                                            UserPrefs.setDriveModeEntered(true);
                                            MediaActivity.this.getDelegate().startDriveMode(true);
                                        }
                                    }
                                });
                                dialog.showDialog();
                                StatisticsReporter.reportEvent(EasyTraceKeys.DRIVE_MODE_GUIDE_SHOW);
                            }
                        });
            }
        } else {
            return false;
        }
        return true;
    }

    private void showMiniGameGuide() {
        String gameDownJson = GameDownloadCache.getInstance().getDownloadJson();
        if (DebugLog.DEBUG) {
            DebugLog.d("", "gameDownJson : " + gameDownJson);
        }
        String packageName;

        if (!TextUtils.isEmpty(gameDownJson)) {
            try {
                JSONObject jsonObject = new JSONObject(gameDownJson);
                packageName = jsonObject.optString("pkgName", "");
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                if (!AppInstallChecker.isInstalled(this, packageName)) {
                    Boolean gameDownGuide = PreferenceUtils.getBoolean(this.getActivity(), "sp_game_guide_download_is_show", false);
                    if (!gameDownGuide) {
                        //还没弹过
                        if (miniGame == null) {
                            miniGame = new ContinueDownloadDialog(getActivity(), gameDownJson);

                            miniGame.setListener(new ContinueDownloadDialog.DownloadCallback() {

                                @Override
                                public void onDownloadRequested(String gameDownloadUrl) {
                                    if (!NetworkUtils.isNetworkAvailable(MediaActivity.this.getActivity())) {
                                        ToastUtils.show(MediaActivity.this.getActivity(), "未找到可用的网络连接");
                                    } else {
                                        showGameDownloadDialog(gameDownloadUrl);
                                        miniGame.dismiss();
                                    }
                                }
                            });
                            miniGame.showDialog();
                            //记录弹过
                            PreferenceUtils.putBoolean(getActivity(), "sp_game_guide_download_is_show", true);
                        }
                    } else {
                        //未下载但已经弹过一次引导弹窗此时清除缓存数据并不在下载
                        if (DebugLog.DEBUG) {
                            DebugLog.d("", "未下载但已经弹过一次引导弹窗此时清除缓存数据并不在下载 ");
                        }
                        GameDownloadCache.getInstance().clearDownloadJson();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void showGameDownloadDialog(final String gameDownloadUrl) {
        MessageDialog messageDialog = new MessageDialog(getActivity());
        int dimensionPixelSize = getActivity().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.dialog8_bottom_area_text_size);
        messageDialog.setButtonTextSize(dimensionPixelSize + DisplayUtils.dp2px(1.0f));
        messageDialog.setTitleVisible(false);
        messageDialog.setMessage("");
        messageDialog.setNegativeHint("");
        messageDialog.setPositiveHint("");
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                if (!TextUtils.isEmpty(gameDownloadUrl)) {
                    WebviewDownloadManager.getInstance().checkDownload(gameDownloadUrl);
                }

            }

            @Override
            public void onNegativeClick() {
                //重新显示之前的引导弹窗
                if (miniGame != null) {
                    if (!miniGame.isShowing()) {
                        miniGame.show();
                    }
                }

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        messageDialog.show();
    }


    private final int requestCodeLogin;
    private final int requestCode;
    private final int requestCodeE;
    private BootHelper helper2;
    private CommonCpmPresenter cpmHelper;

    private boolean showViperCarEqDialog() {
        if (UserPrefs.isPopupSuppressed()) {
            return true;
        }
        if (!EqFlags.isFlagSet(4096)) {
            return false;
        }
        ViewPagerFrameworkDelegate viewPagerFrameworkDelegate = this.getDelegate();
        if (viewPagerFrameworkDelegate != null) {
            if (viewPagerFrameworkDelegate.findFragmentByClass(EQSettingFragment.class) != null) {
                return false;
            }
        }

        final CarBluetoothDialog carBluetoothDialog = new CarBluetoothDialog(mContext, R.style.ew);
        final String[] traceValue = new String[]{""};
        carBluetoothDialog.setCanceledOnTouchOutside(true);
        carBluetoothDialog.setContentView(R.layout.ly);
        String carBT = "识别到你已连接汽车蓝牙，推荐你使用汽车专属音效";
        SpannableString spannableString = new SpannableString(carBT);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.zaltatro.common.R.color.dark_blue)),
                7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) carBluetoothDialog.findViewById(R.id.dzp);
        textView.setText(spannableString);
        View cancel = carBluetoothDialog.findViewById(R.id.ay_);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                traceValue[0] = "";
                carBluetoothDialog.dismiss();
            }
        });
        carBluetoothDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EqFlags.clearFlag(4096);
                StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.CAR_EQ_DIALOG_DISMISS).setSvar1(traceValue[0]));
            }
        });
        final ViperCarEntity.Brand UZUS_AUDI = new ViperCarEntity.Brand("", "", 21, 20);
        final ViperCarEntity.Brand UZUS_HONDA = new ViperCarEntity.Brand("", "", 87, 3);
        final ViperCarEntity.Brand UZUS_VOLKSWAGEN = new ViperCarEntity.Brand("", "", 3, 24);
        final ViperCarEntity.Brand UZUS_HYUNDAI = new ViperCarEntity.Brand("", "", 9, 22);
        View.OnClickListener onClickListener;
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                traceValue[0] = "";
                carBluetoothDialog.dismiss();
                ViperCarEntity.Brand brand = null;
                switch (v.getId()) {
                    case R.id.fg6:
                        brand = UZUS_AUDI;
                        break;
                    case R.id.fg7:
                        brand = UZUS_HONDA;
                        break;
                    case R.id.fg8:
                        brand = UZUS_VOLKSWAGEN;
                        break;
                    case R.id.fg9:
                        brand = UZUS_HYUNDAI;
                        break;
                }
                if (brand != null) {
                    ViperCarEntity.CarInfo currentCarInfo = ViperCarEntity.getCurrentCarInfo();
                    int index = 0;
                    if (currentCarInfo != null) {
                        index = currentCarInfo.getCarIndex();
                    }
                    ViperCarNavigator.openBrandEq(MediaActivity.this.getCurrentFragment(), brand, index, false,
                            AudioEffectPreferences.getInstance().isViperCarOpen());
                } else {
                    ViperCarNavigator.openCarList(MediaActivity.this.getCurrentFragment());
                }
            }
        };
        ImageView imgAudio = (ImageView) carBluetoothDialog.findViewById(R.id.fg6),
                imgHonda = (ImageView) carBluetoothDialog.findViewById(R.id.fg7),
                imgLincoln = (ImageView) carBluetoothDialog.findViewById(R.id.fg8),
                imgHyundai = (ImageView) carBluetoothDialog.findViewById(R.id.fg9);
        com.bumptech.glide.g_2.a(getActivity()).a(UZUS_AUDI.getImageUrl()).a(imgAudio);
        com.bumptech.glide.g_2.a(getActivity()).a(UZUS_HONDA.getImageUrl()).a(imgHonda);
        com.bumptech.glide.g_2.a(getActivity()).a(UZUS_VOLKSWAGEN.getImageUrl()).a(imgLincoln);
        com.bumptech.glide.g_2.a(getActivity()).a(UZUS_HYUNDAI.getImageUrl()).a(imgHyundai);
        imgAudio.setOnClickListener(onClickListener);
        imgHonda.setOnClickListener(onClickListener);
        imgLincoln.setOnClickListener(onClickListener);
        imgHyundai.setOnClickListener(onClickListener);

        View more = carBluetoothDialog.findViewById(R.id.ffv);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                traceValue[0] = "";
                carBluetoothDialog.dismiss();
                ViperCarNavigator.openCarList(MediaActivity.this.getCurrentFragment());
            }
        });
        Window dialogWindow = carBluetoothDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtil.dip2px(getBaseContext(), 265.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);
        StatisticsReporter.reportEvent(EqTraceEvents.CAR_EQ_DIALOG_SHOW);
        carBluetoothDialog.show();
        return true;
    }


    private boolean showCarLyricDialog() {
        if (PreferenceManager2.getInstance().hasShownCarLyricDialog()) {
            return false;
        }
        if (AudioEffectPreferences.getInstance().isCarLyric()) {
            return false;
        }
        if (UserPrefs.isPopupSuppressed()) {
            return true;
        }
        final MessageDialog dialog = new MessageDialog(mContext);
        dialog.setTitleVisible(false);
        dialog.setMessage("您已连接上车载蓝牙设备，请问是否打开车载歌词。");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                Intent it = new Intent(mContext, MoreFragment.class);
                it.putExtra("scroll_to_preference_key", "CAR_LYRIC");
                it.putExtra("show_tips_preference_key", "CAR_LYRIC");
                mContext.startActivity(it);

            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PreferenceManager2.getInstance().setCarLyricDialogShown(true);
            }
        });
        dialog.showDialog();
        return true;
    }

    private void openAlbumOrSingerPage(MusicPackageAdInfo musicPackageAdInfo) {

        switch (musicPackageAdInfo.getPageType()) {
            //专辑
            case 1: {
                Bundle arg = new Bundle();
                arg.putInt("albumid", musicPackageAdInfo.getAlbumId());
                arg.putString("singer", musicPackageAdInfo.getSingerName());
                arg.putString("mTitle", musicPackageAdInfo.getTitle());
                arg.putString("mTitleClass", musicPackageAdInfo.getTitle());
                arg.putInt("singerid", musicPackageAdInfo.getSingerId());
                if (musicPackageAdInfo.getIdentifier() != null) {
                    arg.putString("key_identifier", musicPackageAdInfo.getIdentifier());
                }
                FragmentLauncher.showFragment(AlbumDetailFragment.class, arg);
                break;
            }
            //歌手
            case 2: {
                Bundle arg = new Bundle();
                arg.putString("singer_search", musicPackageAdInfo.getSingerName());
                arg.putInt("singer_id_search", musicPackageAdInfo.getSingerId());
                if (musicPackageAdInfo.getIdentifier() != null) {
                    arg.putString("key_identifier", musicPackageAdInfo.getIdentifier());
                }
                FragmentLauncher.startFragment(SingerDetailFragment.class, arg, true);
                break;
            }
            default:
                break;
        }
    }

    private void openWebAd(MusicPackageAdInfo musicPackageAdInfo) {
        Bundle bundle = new Bundle(2);
        bundle.putString("web_url", musicPackageAdInfo.getWebUrl());
        bundle.putString("web_title", musicPackageAdInfo.getWebTitle());
        if (musicPackageAdInfo.getIdentifier() != null) {
            bundle.putString("key_identifier", musicPackageAdInfo.getIdentifier());
        }
        FragmentLauncher.startFragment(KGImmersionWebFragment.class, bundle, true);
    }

    private void handleAdvertiseClick(MusicPackageAdInfo musicPackageAdInfo) {
        if (musicPackageAdInfo.getAdData() != null) {
            AdvertiseJumper.jump(musicPackageAdInfo.getAdSource(), musicPackageAdInfo.getAdData(), getDelegate().getTopFragment(), this);
        }
    }

    private void dispatchAdClick(MusicPackageAdInfo musicPackageAdInfo) {
        if (musicPackageAdInfo != null) {
            switch (musicPackageAdInfo.getActionType()) {
                //打开网页
                case 1:
                    openWebAd(musicPackageAdInfo);
                    break;
                //打开专辑/歌手
                case 2:
                    openAlbumOrSingerPage(musicPackageAdInfo);
                    break;
                //广告跳转
                case 3:
                    handleAdvertiseClick(musicPackageAdInfo);
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshCarModeState() {
        getPlayerAdapter().setPending(true);
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                boolean isRadio = playingBar == null ? false : playingBar.isRadioState();
                getPlayerAdapter().setRadioMode(isRadio);
            }
        });
    }

    private boolean handleHotSkinStatus(int status) {

        switch (status) {
            case 1:
                if (DebugLog.DEBUG) {
                    DebugLog.d("HotSkinPushManager", "Constants.TIP_STATUS_REACTIVE");
                }
                handler.sendEmptyMessage(20);
                return true;
            case 2:
                if (DebugLog.DEBUG) {
                    DebugLog.d("HotSkinPushManager", "Constants.TIP_STATUS_DEAD_LINE");
                }
                handler.sendEmptyMessage(21);
                return true;
            case 0://INIT
                if (DebugLog.DEBUG) {
                    DebugLog.d("HotSkinPushManager", "Constants.INIT");
                }
                handler.sendEmptyMessage(35);
                break;
            default:
                TipStatusHelper.setEnabled(TipStatus.TIP_STATUS_CLEAR, false);
                break;
        }
        return false;
    }

}
