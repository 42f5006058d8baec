/*
 * Shows a full-screen picker whose buttons open the text, music, album, camera, short-video and
 * karaoke posting flows, then closes itself. Each click goes from onClick to onItemClicked. That
 * method either dispatches at once or first checks the shared PostingConfManager. While the config
 * is loading, the choice waits in pendingId and is replayed by a PostingConfHolder event or by
 * h$5. Once the config has loaded, the click may be diverted to a phone-binding prompt.
 * dispatchAction starts the flow, reports a statistic and dismisses, and show runs the background
 * pipeline through h$2 and h$1.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.event.PostingConfHolder;
import com.zaltatro.android.musiccircle.fragment.NewMusicZoneDynamicFragment;
import com.zaltatro.android.musiccircle.protocol2.PostingConfManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.UserAccountSettingActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.download.DkDownloadManager;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 支持拍照、选择相册、文字、音乐、K歌和小视频发布动态的对话框
 */
public class DynamicSelectionDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Value fed into the Rx pipeline in showWithBackground; it is read when show runs, so
     * setBlurBitmap must be called before show to have any effect.
     */
    private Bitmap blurBitmap;

    /**
     * Id of a button clicked while the posting config was still loading; while it is null,
     * onEventMainThread does nothing. h$5 also reads it after its delay.
     */
    Integer pendingId = null;
    /**
     * Set by dismiss so a late PostingConfHolder event cannot dispatch a waiting choice after the
     * dialog has closed.
     */
    private boolean dismissed = false;
    /**
     * Loading overlay shown while waiting for the posting config; it is package-private so h$5 can
     * hide it and stop the spinner.
     */
    View loadingContainer = null;
    XCommonLoadingLayout loadingLayout = null;


    /**
     * Posting limits and permissions copied into the fragment arguments by buildArguments; it may
     * be null, and then only the fixed source keys are sent.
     */
    private DynamicConfigInfo configInfo;

    /**
     * Inflates the layout, tints one view with the skin's USER_RANK color and prepares the loading
     * overlay in its hidden state. Listeners are bound last because bindListeners looks up views
     * in the inflated layout.
     */
    public DynamicSelectionDialog(Context context, DynamicConfigInfo configInfo) {
        super(context, com.zaltatro.common.R.style.TranslucentFullScreen);
        this.configInfo = configInfo;
        setContentView(R.layout.cow);
        findViewById(R.id.mj9).setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.USER_RANK));
        loadingContainer = findViewById(R.id.mjg);
        loadingContainer.setVisibility(View.GONE);
        loadingLayout = (XCommonLoadingLayout) loadingContainer.findViewById(R.id.c75);
        loadingLayout.setViewSize(1);
        // The unit passed is COMPLEX_UNIT_PX, so 12dp is converted to pixels first to keep the tip
        // text the same physical size on every density.
        loadingLayout.getTipView().setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(getContext(), 12f));
        loadingLayout.setTextColor(Color.WHITE);

        bindListeners();
    }

    public DynamicSelectionDialog setBlurBitmap(Bitmap bitmap) {
        this.blurBitmap = bitmap;
        return this;
    }

    /**
     * super.show runs first so the dialog is on screen before the background arrives. The bitmap
     * passes through h$2 on an io thread, and h$1 applies the result on the main thread. h$1 looks
     * the dialog up through the weak reference and skips the work if the dialog is gone or no
     * longer showing.
     */
    public void showWithBackground() {
        super.show();
        final WeakReference<DynamicSelectionDialog> weakReference = new WeakReference<>(this);
        rx.Observable.just(blurBitmap).observeOn(Schedulers.io())
                .map(new h$2(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new h$1(this, weakReference));
    }

    /**
     * Binds all seven buttons to onClick. The show and dismiss listeners tie EventBus registration
     * to the time the dialog is visible. The isRegistered checks stop a repeated show from
     * registering twice and a repeated dismiss from unregistering an absent subscriber.
     */
    private void bindListeners() {
        findViewById(R.id.mj_).setOnClickListener(this);
        findViewById(R.id.mjc).setOnClickListener(this);
        findViewById(R.id.mjd).setOnClickListener(this);
        findViewById(R.id.mje).setOnClickListener(this);
        findViewById(R.id.mja).setOnClickListener(this);
        findViewById(R.id.mjb).setOnClickListener(this);
        findViewById(R.id.mjf).setOnClickListener(this);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (!EventBus.getDefault().isRegistered(DynamicSelectionDialog.this)){
                    EventBus.getDefault().register(DynamicSelectionDialog.this);
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (EventBus.getDefault().isRegistered(DynamicSelectionDialog.this)) {
                    EventBus.getDefault().unregister(DynamicSelectionDialog.this);
                }
            }
        });
    }

    /**
     * Marks the dialog dismissed only after the base dismiss has run.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        dismissed = true;
    }

    /**
     * EventBus calls this on the main thread when a PostingConfHolder is posted. The event object
     * is never read; its arrival only signals that the config is ready, so the waiting choice is
     * replayed.
     */
    public void onEventMainThread(PostingConfHolder EventHolder) {
        if (pendingId != null && !dismissed) {
            dispatchAction(pendingId);
        }
    }

    public void onItemClicked(View view) {
        // mjc, mja and mjf skip the posting-config and phone-binding checks entirely.
        if (view.getId() == R.id.mjc || view.getId() == R.id.mja || view.getId() == R.id.mjf) {
            dispatchAction(view.getId());
            if (DebugLog.isEnabled) {
                DebugLog.log("log.test.click", "On video or ktv clicked");
            }
        } else {
            if (DebugLog.isEnabled) {
                DebugLog.log("log.test.click", "On neither video nor ktv clicked");
            }
            // While the config loads, the click is kept rather than dropped. The spinner shows,
            // the id goes to pendingId, and h$5 runs 3000 ms later to hide the spinner, unless the
            // config event dispatches the choice first.
            if (PostingConfManager.getInstance().isLoading()) {
                loadingContainer.setVisibility(View.VISIBLE);
                loadingLayout.startLoading();
                pendingId = view.getId();
                new Handler().postDelayed(new h$5(DynamicSelectionDialog.this), 3000);
            } else {
                // Each link of the getter chain is null-checked because the config may be absent.
                // The prompt shows only when getMobileBound() != 1 and getMobileNeeded() == 1. For
                // example, bound 0 with needed 1 prompts, while bound 1 or needed 0 dispatches
                // normally.
                if (PostingConfManager.getInstance().getPostingConf() != null &&
                        PostingConfManager.getInstance().getPostingConf().getData() != null &&
                        PostingConfManager.getInstance().getPostingConf().getData().getMobileBound() != 1 &&
                        PostingConfManager.getInstance().getPostingConf().getData().getMobileNeeded() == 1) {
                    showBindPhoneDialog(PostingConfManager.getInstance().getPostingConf().getData().getMsgMobileNeeded());
                } else {
                    dispatchAction(view.getId());
                }
            }
        }
    }

    /**
     * Needs a current fragment to host the MessageDialog; without one nothing happens and this
     * dialog stays open. Otherwise this dialog closes first, and the prompt shows the server
     * message or a built-in default when that message is empty. The positive button opens
     * UserAccountSettingActivity from whichever fragment is current at click time; the negative
     * and option callbacks do nothing.
     */
    private void showBindPhoneDialog(String message) {
        Fragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            return;
        }
        MessageDialog messageDialog = new MessageDialog(fragment.getActivity());
        dismiss();
        messageDialog.setTitleVisible(false);
        messageDialog.setMessage(TextUtils.isEmpty(message) ? "为提高账号安全性，发布内容前需要先绑定手机号" : message);
        messageDialog.setNegativeHint("取消");
        messageDialog.setPositiveHint("立即绑定");
        messageDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {

                Fragment fragment = FragmentLauncher.getCurrentFragment();
                if (fragment == null) {
                    return;
                }
                Intent intent = new Intent(fragment.getActivity(), UserAccountSettingActivity.class);
                fragment.startActivity(intent);
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        messageDialog.show();
    }

    /**
     * Each case starts its flow, then reports a click statistic labelled with that flow's name. An
     * id with no case, such as mjf, reports nothing, and every id ends with dismiss. The method is
     * package-private so h$5 can call it.
     */
    final void dispatchAction(int id) {

        switch (id) {
            case R.id.mja: // K歌
                openKtvFragment();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.DYNAMIC_SELECTION_CLICK).setSvar1("K歌"));
                break;
            case R.id.mj_: // 拍照

                openCameraFragment();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.DYNAMIC_SELECTION_CLICK).setSvar1("拍照"));
                break;
            case R.id.mjb: // 相册
                openAlbumFragment();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.DYNAMIC_SELECTION_CLICK).setSvar1("相册"));
                break;
            case R.id.mjc: // 视频
                openVideoRecorder();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.DYNAMIC_SELECTION_CLICK).setSvar1("视频"));
                break;
            case R.id.mjd: // 文字
                openTextFragment();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.DYNAMIC_SELECTION_CLICK).setSvar1("文字"));
                break;
            case R.id.mje: // 音乐
                openMusicFragment();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.DYNAMIC_SELECTION_CLICK).setSvar1("音乐"));
                break;
        }
        dismiss();
    }

    /**
     * The config-derived keys are added only when configInfo is non-null, so PAGE_INIT is also
     * left out in that case. The three source keys at the end are always set. initPage selects the
     * opening page: the callers below pass 0 for text, 1 for album, 2 for camera and 3 for music.
     */
    public Bundle buildArguments(int initPage) {
        Bundle bundle = new Bundle();
        DynamicConfigInfo info = configInfo;
        if (configInfo != null) {
            bundle.putInt("MAX_INPUT_NUMBER", info.getTxtLimit());
            bundle.putBoolean("SHOW_IMAGE_PICKER_ENTRY", configInfo.getShowPicEntry() == 1);
            bundle.putInt("HAS_PERMISSION_FOR_UPLOADING_IMAGE", configInfo.getCanUploadPic());
            bundle.putString("URL_FOR_APPLYING_PERMISSION", configInfo.getUrl());
            bundle.putString("TOAST_FOR_NO_PERMISSION", configInfo.getToast());
            bundle.putString("UGC_RESOURCE_LIMITED_MESSAGE", configInfo.getTipMusic());
            bundle.putString("UGC_RESOURCE_LIMITED", configInfo.getUgcContent());
            bundle.putInt("PAGE_INIT", initPage);

        }
        bundle.putInt("PAGE_FROM", 3);
        bundle.putString("BI_FO", "音乐圈X");
        bundle.putInt("from_", 9);
        return bundle;
    }

    /**
     * 打开文本输入界面
     */
    private void openTextFragment() {
        FragmentLauncher.startFragment(NewMusicZoneDynamicFragment.class, buildArguments(0));
    }

    /**
     * 打开音乐界面
     */
    private void openMusicFragment() {
        FragmentLauncher.startFragment(NewMusicZoneDynamicFragment.class, buildArguments(3));
    }

    /**
     * 打开相册界面
     */
    private void openAlbumFragment() {
        FragmentLauncher.startFragment(NewMusicZoneDynamicFragment.class, buildArguments(1));
    }

    /**
     * 打开相机界面
     */
    private void openCameraFragment() {
        FragmentLauncher.startFragment(NewMusicZoneDynamicFragment.class, buildArguments(2));
    }


    /**
     * If the karaoke module is not ready, the user sees a wait toast and the subscription only
     * calls onKtvCreate, so this click does not open the song page. Once the module is ready, the
     * subscription starts SongMainFragment. EmptyCallback is the error handler in both branches.
     */
    private void openKtvFragment() {
        if (!KtvModuleManager.isReady()) {
            ToastUtils.show(getContext(), "初始化中，请稍候...");
            KtvModuleManager.observeModule("MainDynamicSelectionDialog#startKTVRelated")
                    .subscribe(new Action1<KtvDialogFactory>() {
                           @Override
                           public void call(KtvDialogFactory ktvDialogFactory) {
                               ktvDialogFactory.getKtvTarget().onKtvCreate();
                           }
                       },
                            new EmptyCallback());
            return;
        }
        KtvModuleManager.observeModule("MainDynamicSelectionDialog#startKTVRelated")
                .subscribe(new Action1<KtvDialogFactory>() {
                           @Override
                           public void call(KtvDialogFactory ktvDialogFactory) {
                               ktvDialogFactory.getKtvTarget().startFragment("SongMainFragment", null);
                           }
                       },
                        new EmptyCallback());
    }

    /**
     * 打开视频录制界面
     */
    private void openVideoRecorder() {
        // Recording needs a live activity from the current fragment; without one, the click only
        // ends in the dismiss done by dispatchAction.
        Fragment topFragment = FragmentLauncher.getCurrentFragment();
        if (topFragment != null && topFragment.getActivity() != null) {
            ShortVideoController.startVideoRecord(topFragment.getActivity(), 8);
            ShortVideoManager.getInstance().prepare();
            // The quiet-download event is logged only when tryAutoDownload returns true, and
            // getSavedSource() is sent as text in the last parameter.
            if (DkDownloadManager.getInstance().tryAutoDownload(5)) {
                String times = "" + DkDownloadManager.getInstance().getSavedSource();
                UmsAgent.onEventWithTwoParams(getContext(), "dk_quietdownload_start", "", "5", "" + times);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The catch-all means a tracking failure never stops the click from reaching
        // onItemClicked.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onItemClicked(v);
    }

    /**
     * Overriding show means any caller of show gets the background pipeline. The show is then
     * recorded for tracking, and any tracking failure is swallowed.
     */
    @Override
    public void show() {
        showWithBackground();
        try {
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable e) {
        }
    }


}
