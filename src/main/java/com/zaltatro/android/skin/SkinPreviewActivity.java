/*
 * Previews one skin theme built from the fragment arguments and lets the user apply or download
 * it. onViewCreated reads the arguments, may fill a browsable theme list from SkinRepository, and
 * sets up a lazily created SkinPreviewWidget. Its background is either passed in or blurred from
 * the theme's preview image on an IO thread. Apply clicks either reach applyTheme here or are
 * handed off as a ThemeApplyEvent. applyTheme switches color, built-in and custom themes at once,
 * or queues a download on the shared ThemeDownloader, whose success callback applies the pending
 * item. Skin engine callbacks, ThemeStateEvents and login or purchase broadcasts update the
 * widget; onDestroyView removes these listeners again.
 */
package com.zaltatro.android.skin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.skin.download.ThemeDownloader;
import com.zaltatro.android.skin.event.SkinChangedEvent;
import com.zaltatro.android.skin.event.ThemeApplyEvent;
import com.zaltatro.android.skin.event.ThemeStateEvent;
import com.zaltatro.android.skin.helper.SkinUseStatistics;
import com.zaltatro.android.skin.helper.ThemeHelper;
import com.zaltatro.android.skin.model.DownloadTask2;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.model.ThemeSettings;
import com.zaltatro.android.skin.widget.SkinPreviewWidget;
import com.zaltatro.android.skin.widget.ThemeState;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinResourceHolder;
import com.zaltatro.common.skinpro.engine.SkinEngine;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.manager.SkinResourceCallback;
import com.zaltatro.common.skinpro.report.SkinErrorReporter;
import com.zaltatro.common.skinpro.statistics.SkinTechReporter;
import com.zaltatro.common.skinpro.util.SkinConstants;
import com.zaltatro.common.skinpro.util.SkinPresets;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SkinApplyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as a ThemeDownloader.DownloadListener2 so the shared downloader can drive the widget's
 * button. Only onDownloadRefresh and onDownloadStart do anything here; finished downloads are
 * handled by the separate listener that getUpdateDownloader registers.
 */
public class SkinPreviewActivity extends DelegateFragment implements ThemeDownloader.DownloadListener2 {
    /**
     * Created in onViewCreated, before any click can arrive; onApplyClick asks it whether a theme
     * may be applied at all.
     */
    private ThemeHelper themeHelper;

    /**
     * Created on first use by getPreviewWidget. A few callbacks read this field directly, so they
     * see null until getPreviewWidget has run once.
     */
    private SkinPreviewWidget previewWidget;
    /**
     * Root view looked up in findPreviewContainer; getPreviewWidget returns null until it is set.
     */
    private View previewContainer;

    /**
     * Set to true in onDestroyView. Work posted to the UI thread checks it so that it does nothing
     * once the view is gone.
     */
    private boolean destroyed = false;
    private ThemeDownloader themeDownloader;

    /**
     * Built on the first type-1 ThemeStateEvent and reused for later ones.
     */
    private MessageDialog updateDialog;
    /**
     * Same ThemeDownloader singleton as themeDownloader. It is only non-null once
     * getUpdateDownloader has attached updateListener, so it doubles as the "listener registered"
     * marker.
     */
    private ThemeDownloader updateDownloader;
    /**
     * Kept so that onDestroyView can detach this exact listener from the singleton. It is cleared
     * together with updateDownloader so that a later getUpdateDownloader call registers a fresh
     * one.
     */
    private ThemeDownloader.DownloadListener2 updateListener;
    /**
     * Item whose download applyTheme started last. onThemeDownloaded applies it only when the
     * finished task's URL matches its download or backup URL.
     */
    private ThemeItem pendingItem;
    /**
     * Limits the automatic retry after error code 4407 in onSkinChangeFailed. A manual click
     * (retry == false) resets it.
     */
    private boolean retryingDownload = false;
    /**
     * Copied from the "need_blur" argument. When true and a target item exists, the background is
     * blurred from the item's preview URL instead of using the passed bitmap.
     */
    private boolean needBlur = false;
    /**
     * Pending blur job. A new blurBackground call or onDestroyView unsubscribes it, so only the
     * latest result ever reaches applyBackground.
     */
    private Subscription blurSubscription;

    /**
     * Filled in onViewCreated and handed to the widget as the list the user can move through.
     */
    ArrayList<ThemeItem> themeList = new ArrayList<>();
    
    /**
     * Creates the widget only once the container exists, passing this fragment and its host
     * activity. previewListener is attached at creation, so every widget instance reports clicks
     * back here.
     */
    private SkinPreviewWidget getPreviewWidget() {
        if (previewWidget == null && previewContainer != null) {
            previewWidget = new SkinPreviewWidget(this, getActivity(), previewContainer);
            previewWidget.setPreviewListener(previewListener);
        }
        return previewWidget;
    }
    
    /**
     * Registered in registerSkinReceiver for six actions and unregistered in onDestroyView. It
     * only refreshes the widget when the widget reports itself active.
     */
    private final BroadcastReceiver skinChangeReceiver = new BroadcastReceiver() {

		@Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.user_login_success".equals(intent.getAction()) || "com.zaltatro.android.user_logout".equals(intent.getAction())
                    || "com.zaltatro.android.action.buy_vip_success".equals(intent.getAction()) || "com.zaltatro.android.action.buy_music_package_success".equals(intent.getAction())) {
                // An inactive widget ignores login, logout and purchase changes completely.
                if (!getPreviewWidget().isActive()) {
                    return;
                }
                ThemeItem themeItem = getPreviewWidget().getThemeItem();
                // For a privilege theme the widget re-checks privilege (argument true). Any other
                // theme, or no theme, only has its button redrawn.
                if (themeItem != null && themeItem.isPrivilegeTheme()) {
                    getPreviewWidget().refreshPrivilege(true);
                } else {
                    getPreviewWidget().refreshButton(false);
                }
            } else if ("action.com.kugou.android.skin.changed".equals(intent.getAction())) {
                // 皮肤变更不做处理
            } else if ("com.zaltatro.android.action.action_send_destory_mgs".equals(intent.getAction()) && getPreviewWidget().isActive()) {
                // This action is handled only while the widget is active, and refreshes privilege
                // with false instead of true.
                getPreviewWidget().refreshPrivilege(false);
            }
        }
    };

    /**
     * Added to SkinManager in initAfterLayout and removed in onDestroyView. All UI work is wrapped
     * in runOnUiThread, so it runs on the main thread whatever thread calls back.
     */
    private final SkinEngine.SkinChangeListener skinProgressListener = new SkinEngine.SkinChangeListener() {
        @Override
        public void onSkinChanged(Resources resources, String skinKey, SkinResourceHolder holder, final SkinResourceCallback rc) {
            // Records the applied inner version, then closes the tech report for this skin key.
            // applyTheme opens these reports with begin() for color and downloaded themes.
            SkinTechReporter.getInstance().put(skinKey, "inner_version", holder.getInnerVersion());
            SkinTechReporter.getInstance().finish(skinKey);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the toast when the change finishes after the view has been torn down.
                    if (!destroyed) {
                        showSuccessedToast("皮肤更换成功");
                    }
                }
            });

        }

        @Override
        public void onSkinChangeFailed(final String i, final int errorType, final SkinResourceHolder p) {
            // Failures for the "default_skin" key are dropped entirely: no state reset, no toast
            // and no SkinChangedEvent.
            if ("default_skin".equals(i)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The item is first set back to DOWNLOAD and its button redrawn, so the user
                    // can start again whatever the error was.
                    previewWidget.getThemeItem().setState(ThemeState.DOWNLOAD);
                    previewWidget.refreshButton(false);

                    // Error code 4407 gets one automatic retry while retryingDownload is false.
                    // The flag is set and retryApply is called. If retryApply returns false, the
                    // failure is reported and shown at once and the flag is cleared. A 4407 that
                    // arrives while the flag is still set is reported, also sent to
                    // ExceptionReporter, and shown as a failure. Any other code is reported and
                    // shown directly.
                    if (p.getErrorCode() == 4407) {
                        if (!retryingDownload) {
                            retryingDownload = true;
                            if (!previewWidget.retryApply()) {
                                showFailToast("皮肤更换失败");
                                retryingDownload = false;
                                SkinTechReporter.getInstance().put(i, "inner_version", p.getInnerVersion());
                                SkinTechReporter.getInstance().putError(i, "4", String.valueOf(p.getErrorCode()));
                            }
                        } else {
                            SkinTechReporter.getInstance().put(i, "inner_version", p.getInnerVersion());
                            SkinTechReporter.getInstance().putError(i, "4", String.valueOf(p.getErrorCode()));
                            ExceptionReporter.getInstance().report(11251983, "" + errorType + "--P:" + i);
                            showFailToast("皮肤更换失败");
                        }
                    } else {
                        SkinTechReporter.getInstance().put(i, "inner_version", p.getInnerVersion());
                        SkinTechReporter.getInstance().putError(i, "4", String.valueOf(p.getErrorCode()));
                        showFailToast("皮肤更换失败");
                    }
                }
            });

            // 通知皮肤中心更改皮肤状态
            EventBus.getDefault().post(new SkinChangedEvent());
        }
    };

    /**
     * Receives the widget's apply and close clicks. Apply passes two gates: themeHelper.canApply,
     * then a network check. Only then is the theme applied here or handed off.
     */
    private final SkinPreviewWidget.PreviewListener previewListener = new SkinPreviewWidget.PreviewListener() {
        @Override
        public void onApplyClick(final ThemeItem di, final SkinPreviewWidget.PreviewType ptype, boolean retry) {
            // Only a manual click clears the retry flag. A retry started from onSkinChangeFailed
            // keeps it set, so a second 4407 is not retried again.
            if (!retry) {
                retryingDownload = false;
            }
            if (themeHelper.canApply(di, true)) {
                // Offline, only items that need no download may go on: state USE or USING, color
                // themes and custom themes. Anything else shows the offline tip.
                if (UserPrefs.isOnline() || di.getState() == ThemeState.USE || di.getState() == ThemeState.USING || di.isColorTheme() || di.isCustomTheme()) {
                    // With withoutSkinMain set, the theme is applied here with enterFrom 1.
                    // Otherwise the current state is saved as lastState, and ThemeStateEvent type
                    // 3 restores it if the apply fails. A ThemeApplyEvent is then posted for
                    // another subscriber to do the work.
                    if (withoutSkinMain) {
                        applyTheme(di, 1);
                    } else {
                        SkinErrorReporter.report(di.toString(), "用户在皮肤预览页手动点击按钮换肤-是否是自动重试：" + retry, true);
                        di.setLastState(di.getState());
                        EventBus.getDefault().post(new ThemeApplyEvent(di, 1));
                    }
                } else {
                	DisplayUtils.showOfflineTip(getActivity());
                }
            }
        }

        @Override
        public void onClose() {
            finish();
        }
    };

    /**
     * Read from the "extra_key_without_open_skinmain" argument in onViewCreated. It decides
     * whether apply clicks run applyTheme in this fragment.
     */
    private boolean withoutSkinMain = false;

    /**
     * Opens the preview as ONLINE with from and preview_source both 5, category checking on, blur
     * on and withoutSkinMain true. No bitmap is passed, so the background always comes from
     * blurring the item's preview URL.
     */
    public static void launch(DelegateFragment target, ThemeItem themeItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", themeItem);
        bundle.putSerializable("type", SkinPreviewWidget.PreviewType.ONLINE);
        bundle.putInt("from", 5);
        bundle.putInt("preview_source", 5);
        bundle.putBoolean("check_category", true);
        bundle.putBoolean("need_blur", true);
        bundle.putBoolean("extra_key_without_open_skinmain", true);
        target.startFragment(SkinPreviewActivity.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain skin_preview_root, which findPreviewContainer looks up; without
        // it no widget is ever created.
        return inflater.inflate(com.zaltatro.android.remix.R.layout.skin_preview_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title delegate has to be enabled and the delegates initialised before
        // getTitleDelegate is called.
        enableTitleDelegate(null);
        initDelegates();

        getTitleDelegate().setTitleStyle(0);

        themeHelper = new ThemeHelper(getActivity());

        // Registered before the arguments are processed so ThemeStateEvents reach
        // onEventMainThread. It is paired with unregisterEventBus in onDestroyView.
        registerEventBus();

        Bundle bundle = getArguments();


        // The container must be found before the first getPreviewWidget call below, otherwise that
        // call returns null. The downloader and skin listener are only bound after layout, through
        // initAfterLayout.
        findPreviewContainer();
        registerSkinReceiver();
        initAfterLayout();

        // Cleared first so a re-created view does not append to items left from the previous one.
        themeList.clear();
        if (bundle != null) {
            boolean needCheckCategory = bundle.getBoolean("check_category");
            ThemeItem target = (ThemeItem) bundle.getSerializable("item");
            SkinPreviewWidget.PreviewType previewType = (SkinPreviewWidget.PreviewType) bundle.getSerializable("type");
            Bitmap bitmap = bundle.getParcelable("bitmap");
            boolean update = bundle.getBoolean("autoUpdate", false);
            // Defaults when an argument is absent: preview_source 1, from -1, and autoUpdate and
            // withoutSkinMain false.
            int previewSource = bundle.getInt("preview_source", 1);
            int from = bundle.getInt("from", -1);
            withoutSkinMain = bundle.getBoolean("extra_key_without_open_skinmain", false);

            // The browsable list is only built for a present target with check_category set. from
            // == 4 takes the local repository's preview list; every other value takes the main
            // repository's list.
            if (target != null && needCheckCategory) {
                if (from == 4) {
                    if (SkinRepository.getLocalInstance().getPreviewList() != null && !SkinRepository.getLocalInstance().getPreviewList().isEmpty()) {
                        themeList.addAll(SkinRepository.getLocalInstance().getPreviewList());
                    }
                } else {
                    if (SkinRepository.getInstance().getPreviewList() != null && !SkinRepository.getInstance().getPreviewList().isEmpty()) {
                        themeList.addAll(SkinRepository.getInstance().getPreviewList());
                    }
                }
                // If the preview list yielded nothing and preview_source is not 3, the target's
                // category decides. Integer.MIN_VALUE, -4 and -2 leave the list empty. -1 and -3
                // join hot and recommended themes, e.g. with hotFirst true all hot themes come
                // first. Any other id uses that category's list, and a null list adds nothing.
                if (themeList.isEmpty() && previewSource != 3) {
                    int cid = target.getCategoryId();
                    if (cid != Integer.MIN_VALUE && cid != -4 && cid != -2) {
                        if (cid == -1 || cid == -3) {
                            ArrayList<ThemeItem> hot = SkinRepository.getInstance().getHotThemes();
                            ArrayList<ThemeItem> recommend = SkinRepository.getInstance().getRecommendThemes();
                            if (ThemeSettings.hotFirst) {
                                themeList.addAll(hot);
                                themeList.addAll(recommend);
                            } else {
                                themeList.addAll(recommend);
                                themeList.addAll(hot);
                            }
                        } else {
                            ArrayList<ThemeItem> category = SkinRepository.getInstance().getCategoryThemes(cid);
                            if (category != null) {
                                themeList.addAll(category);
                            }
                        }
                    }
                }
            }
            // 预览页设置状态，可能是已下载或者使用中，如果文件不存在，状态置为下载
            if (target != null && !target.isColorTheme() && !FileUtils2.exists(target.getPath())) {
                target.setState(ThemeState.DOWNLOAD);
            }
            // 如果不打开皮肤中心，并且当前主题正在使用，设置为使用中状态
            if (target != null && withoutSkinMain && isCurrentTheme(target)) {
                // This runs after the file check, so when withoutSkinMain is set a theme that is
                // currently in use ends up as USING even if its file was missing.
                target.setState(ThemeState.USING);
            }

            // The source is set before the item, and the item before the type, auto-update flag
            // and list, in this order.
            getPreviewWidget().setPreviewSource(previewSource);
            if (target != null) {
                getPreviewWidget().setThemeItem(target, true, true);
            }
            getPreviewWidget().setPreviewType(previewType);
            getPreviewWidget().setAutoUpdate(update);
            // With blur requested and a target present, the background arrives later from
            // loadBlurSource. Otherwise the "bitmap" argument, possibly null, is applied at once.
            needBlur = bundle.getBoolean("need_blur", false);
            if (needBlur && target != null) {
                loadBlurSource(target.getPreviewUrl());
            } else {
                applyBackground(bitmap);
            }
            getPreviewWidget().setThemeList(themeList);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relayout waits 200 ms after the configuration change and is skipped if the widget was
        // never created.
        previewContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (previewWidget != null) {
                    previewWidget.relayout();
                }
            }
        }, 200);
    }

    private void loadBlurSource(final String imgUrl) {
        // Glide.with(this) ties the load to this fragment's lifecycle. A recycled or failed bitmap
        // is passed on as null, which ends as a null background.
        Glide.with(this).load(imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                blurBackground(bitmap != null && !bitmap.isRecycled() ? bitmap : null);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                blurBackground((Bitmap) null);
            }
        });
    }

    /**
     * 模糊背景
     * @param source 原图
     */
    private void blurBackground(Bitmap source) {
        // Cancels an unfinished blur so an older result cannot overwrite a newer one.
        if (blurSubscription != null) {
            RxUtils.unsubscribe(blurSubscription);
        }
        blurSubscription = Observable.just(source)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // Shrinks both sides by 32 with integer division before a radius-3
                            // blur; a 1080x1920 image becomes 33x60. Blurring this small copy
                            // keeps the work light, and it is stretched again when shown.
                            Bitmap scale = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 32, bitmap.getHeight() / 32, true);
                            Bitmap blurBitmap = BlurUtils.blur(KGApplication.getContext(), scale, 3);
                            // Paints a translucent black layer over the blur (alpha 0x4D, about
                            // 30%) so the preview on top stands out.
                            new Canvas(blurBitmap).drawColor(Color.parseColor("#4D000000"));
                            // The small intermediate is recycled after the blurred result has been
                            // drawn.
                            BitmapUtils.recycle(scale);
                            return blurBitmap;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        applyBackground(bitmap);
                    }
                });

    }


    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Marks the previewed item USING only when the current skin's id equals its theme id as a
        // string; otherwise nothing changes.
        if (getPreviewWidget().getThemeItem() != null && SkinUtils.getSkinId(SkinUtils.getCurrentSkinPath()).equals(String.valueOf(getPreviewWidget().getThemeItem().getThemeId()))) {
			if(getPreviewWidget().getThemeItem() != null){
				getPreviewWidget().getThemeItem().setState(ThemeState.USING);
			}
            getPreviewWidget().refreshButton(false);
        }
    }
    
    @Override
    public void onDestroyView() {
        // Teardown unhooks EventBus and both downloader listeners, then cancels the blur.
        // destroyed is set before the widget is released, so callbacks that have already been
        // posted see it.
        super.onDestroyView();
        unregisterEventBus();
        ThemeDownloader.getInstance().removeListener(this);
        if (updateListener != null) {
            ThemeDownloader.getInstance().removeListener(updateListener);
            updateListener = null;
            updateDownloader = null;
        }
        if (blurSubscription != null) {
            RxUtils.unsubscribe(blurSubscription);
        }
        destroyed = true;
        getPreviewWidget().release();
        BroadcastHelper.unregisterReceiver(this.skinChangeReceiver);
        SkinManager.getInstance().removeSkinChangeListener(skinProgressListener);
    }

    /**
     * Work posted to the decor view runs after the current layout pass. It registers the
     * downloader and skin listeners only if the view is not destroyed and the activity is not
     * finishing; otherwise nothing is registered for onDestroyView to remove.
     */
    private void initAfterLayout() {
        // 使得界面完全显示, 再更新UI.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && !getActivity().isFinishing()) {
                    bindThemeDownloader();
                    SkinManager.getInstance().addSkinChangeListener(skinProgressListener);
                }
            }
        });
    }

    private void registerSkinReceiver() {
        // The skin-changed action is registered but deliberately ignored in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        intentFilter.addAction("com.zaltatro.android.action.buy_vip_success");
        intentFilter.addAction("com.zaltatro.android.action.buy_music_package_success");
        intentFilter.addAction("action.com.kugou.android.skin.changed");
        intentFilter.addAction("com.zaltatro.android.action.action_send_destory_mgs");
        BroadcastHelper.registerReceiver(this.skinChangeReceiver, intentFilter);
    }

    /**
     * This page has no menu, playing bar or fake navigation bar, but allows slide-to-close.
     */
    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean canSlide() {
        return true;
    }

    private void findPreviewContainer() {
        previewContainer = $(com.zaltatro.android.remix.R.id.skin_preview_root);
    }

    /**
     * 绑定皮肤下载器
     */
    private void bindThemeDownloader() {
        // The same singleton later also receives updateListener from getUpdateDownloader, so two
        // listeners on it belong to this fragment; onDestroyView removes both.
        themeDownloader = ThemeDownloader.getInstance();
        themeDownloader.addListener(this);
    }


    private void applyBackground(final Bitmap bitmap) {
        // A null bitmap is passed straight to the widget.
        getPreviewWidget().setBackground(bitmap);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDownloadSuccess(DownloadTask2 task) {

    }

    @Override
    public void onDownloadRefresh() {
        // themeDownloader stays null until bindThemeDownloader has run after layout, so earlier
        // refreshes are ignored. The full task list is passed to the widget on the UI thread.
        if (getPreviewWidget() != null && themeDownloader != null && themeDownloader.getDownloadTasks() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getPreviewWidget().updateDownloadTasks(themeDownloader.getDownloadTasks());
                }
            });
        }
    }

    @Override
    public void onDownloadStart(DownloadTask2 task) {
        // The task is not inspected: any task started on the shared downloader switches the button
        // to DOWNLOADING.
        if (getPreviewWidget() != null && themeDownloader != null && themeDownloader.getDownloadTasks() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getPreviewWidget().setButtonState(ThemeState.DOWNLOADING);
                }
            });
        }
    }

    @Override
    public void onDownloadError(DownloadTask2 task, final int errorType, final int errorCode) {
        
    }

    /**
     * EventBus calls this on the main thread because of its method name. Type 1 shows the update
     * dialog. Type 2 marks the item USING; this fragment posts it itself from
     * postThemeStateChanged. Type 3 restores the lastState saved in onApplyClick. Other types are
     * ignored.
     */
    public void onEventMainThread(ThemeStateEvent ev) {
        if (ev == null) {
            return;
        }
        switch (ev.getType()) {
        case 1:
            showUpdateDialog();
            break;
        case 2:
            if (getPreviewWidget().getThemeItem() != null) {
                getPreviewWidget().getThemeItem().setState(ThemeState.USING);
            }
            getPreviewWidget().refreshButton(false);
            break;
        case 3:
            if (getPreviewWidget().getThemeItem() != null) {
                DebugLog.d("wwhLog", "download faild,reset themeItem state");
                getPreviewWidget().getThemeItem().setState(getPreviewWidget().getThemeItem().getLastState());
            }
            getPreviewWidget().refreshButton(false);
            break;
        }
    }

    /**
     * Creates the dialog on first use and shows that same instance every time after.
     */
    private void showUpdateDialog() {
        if (updateDialog == null) {
            createUpdateDialog();
        }
        updateDialog.show();
    }

    private void createUpdateDialog() {
        // Only the button mode, title, message and negative text are set here; no click handling
        // is attached.
        updateDialog = new MessageDialog(getActivity());
        updateDialog.setButtonMode(0);
        updateDialog.setTitle(com.zaltatro.common.R.string.skin_update_dialog_title);
        updateDialog.setMessage(com.zaltatro.common.R.string.skin_update_dialog_message);
        updateDialog.setNegativeHint(getString(com.zaltatro.common.R.string.skin_update_dialog_negative));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 is handled, and only while the widget is active.
        switch (requestCode) {
            case 101:
                if (getPreviewWidget().isActive()) {
                    getPreviewWidget().refreshPrivilege(false);
                }
        }
    }

    /**
     * Registers updateListener on the first call only, and only here; later calls reuse it until
     * onDestroyView clears both fields. Start, refresh and error only log. On success the task URL
     * decides: an empty URL is reported, a URL ending in ".ks" leads to onThemeDownloaded on the
     * UI thread, and any other URL is reported as abnormal.
     */
    private ThemeDownloader getUpdateDownloader() {
        if (updateDownloader == null) {
            updateDownloader = ThemeDownloader.getInstance();
            updateDownloader.addListener(updateListener = new ThemeDownloader.DownloadListener2() {
                @Override
                public void onDownloadRefresh() {
                    DebugLog.info("DownloaderListener", "refresh");
                }

                @Override
                public void onDownloadStart(DownloadTask2 task) {
                    DebugLog.info("DownloaderListener", "onStart:" + task);
                }

                @Override
                public void onDownloadSuccess(final DownloadTask2 task) {
                    DebugLog.info("DownloaderListener", "notifySuccess:" + task);
                    // Records the finish time for the task's skin path in the tech report before
                    // the URL is checked.
                    SkinTechReporter.getInstance().putTime(task.getSkinPath(), 2, System.currentTimeMillis());
                    SkinErrorReporter.report("皮肤完成，皮肤信息：" + task.toString(), "下载皮肤", false);
                    if (TextUtils.isEmpty(task.getUrl())) {
                        SkinErrorReporter.report("下载地址为空，换肤失败", "下载皮肤", false);
                    } else if (task.getUrl().endsWith(".ks")) {
                        SkinErrorReporter.report("", "下载皮肤", false);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onThemeDownloaded(task);
                            }
                        });
                    } else {
                        SkinErrorReporter.report("下载地址异常，换肤失败。地址：" + task.getUrl(), "下载皮肤", false);
                    }
                }

                @Override
                public void onDownloadError(DownloadTask2 task, int errorCode, int tr) {
                    DebugLog.info("DownloaderListener", String.format(Locale.CHINA, "ThemeDownTask：%s,errorType:%d,errorCode:%d", task, errorCode, tr));
                }
            });
        }

        return updateDownloader;
    }

    /**
     * Branches on the item's kind: color, built-in, custom, or downloaded/online. downloadUse
     * starts true and downloadOnly false, and only the download path changes them. So color,
     * built-in, custom and direct-use paths all count as a use in the statistics at the end. Early
     * returns, such as an unchanged color skin or a false permission check, skip the statistics.
     */
    private void applyTheme(ThemeItem downloadItem, int enterFrom) {
        boolean downloadUse = true, downloadOnly = false;
        AppUtils.ensureReady();
        String activeThemeKey = SkinUtils.getCurrentSkinPath();
        if (downloadItem.isColorTheme() || downloadItem.isCustomColorTheme()) {
            // A color theme is skipped when it is already active. That means the current path
            // equals its path, or the current path is "default_skin" and the item is
            // DEFAULT_COLOR_SKINS[0].
            if (!TextUtils.isEmpty(activeThemeKey) && (activeThemeKey
                    .equals(downloadItem.getPath()) || (activeThemeKey.equals("default_skin")
                    && downloadItem.getPath().equals(SkinPresets.DEFAULT_COLOR_SKINS[0])))) {
                DebugLog.d("wwhSkinCenter", "相同纯色皮肤，不处理。");
                return;
            }

            // Opens a tech report keyed by the item path; onSkinChanged closes the report for the
            // key that changed.
            SkinTechReporter.getInstance().begin(downloadItem.getPath());
            SkinTechReporter.getInstance().put(downloadItem.getPath(),
                    "para2", String.valueOf(enterFrom));
            SkinTechReporter.getInstance().put(downloadItem.getPath(),
                    "para1", String.valueOf(4));
            SkinTechReporter.getInstance().put(downloadItem.getPath(),
                    "inner_version", SkinUtils.getInnerVersion());
            SkinTechReporter.getInstance().put(downloadItem.getPath(),
                    "state_1", String.valueOf(2));
            SkinTechReporter.getInstance().put(downloadItem.getPath(),
                    "buf_cnt", String.valueOf(0));
            SkinTechReporter.getInstance().put(downloadItem.getPath(), "source",
                    String.valueOf(-2 + "," + SkinUtils.getColorParam(downloadItem.getPath())));
            SkinTechReporter.getInstance().put(downloadItem.getPath(), "source",
                    String.valueOf(-2 + "," + SkinUtils.getColorParam(downloadItem.getPath())));
            // The color path is saved and SkinManager2 reset before applySkin. The privilege path
            // is cleared afterwards, and the name is saved with SKIN_PREFIX removed.
            PreferenceManager2.getInstance().setColorSkinPath(downloadItem.getPath());
            SkinManager2.getInstance().reset();
            SkinErrorReporter.report("保存纯色皮肤-setupCustomTheme", "纯色换肤点击保存", false);
            SkinManager.getInstance().applySkin(downloadItem.getPath());

            StatisticsManager.report(new SkinApplyTraceTask(KGApplication.getContext(), 
            		SkinUtils.getSkinId(downloadItem.getPath()), downloadItem.getPath()));
            PreferenceManager2.getInstance().setPrivilegeSkinPath("");
            SkinUtils.saveSkinName(downloadItem.getPath().replace(SkinConstants.SKIN_PREFIX, ""));
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.APPLY_SKIN));
        } else if (downloadItem.isBuiltInTheme()) {
            // Built-in themes apply at once, clear the privilege path and saved skin id, and are
            // marked USING. A type-2 ThemeStateEvent is then posted.
            markOnlineThemeUsed(downloadItem.getPath());
            PreferenceManager2.getInstance().setPrivilegeSkinPath("");
            saveCurrentSkinId("");
            downloadItem.setState(ThemeState.USING);
            postThemeStateChanged();
        } else if (downloadItem.isCustomTheme()) {
            try {
                // Returns without statistics when uCantAskMePermissionState gives false. Otherwise
                // ThemeLauncher receives a clone rather than the widget's own item.
                boolean cantask = KGPermission.uCantAskMePermissionState(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
                if (!cantask) {
                    return;
                }
                ThemeItem clipItem = (ThemeItem) downloadItem.clone();
                ThemeLauncher.launch(clipItem, enterFrom);
            } catch (CloneNotSupportedException e) {
                // A failed clone is only printed; the use statistics below still run.
                e.printStackTrace();
            }
        } else {
            // Online themes need the same permission check as custom ones. A theme whose file
            // exists and whose state is USE is applied directly; any other is sent to the download
            // path.
            boolean cantask = KGPermission.uCantAskMePermissionState(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
            if (!cantask) {
                return;
            }
            String path = downloadItem.getPath();
            if(FileUtils2.exists(path) &&downloadItem.getState()==ThemeState.USE){
            	// Para1 is 3 here against 4 for color themes, and source is the theme id rather
            	// than a color parameter.
            	SkinTechReporter.getInstance().begin(path);
				SkinTechReporter.getInstance().put(path, "para2", String.valueOf(enterFrom));
				SkinTechReporter.getInstance().put(path, "para1", String.valueOf(3));
				SkinTechReporter.getInstance().put(path, "source", String.valueOf(downloadItem.getThemeId()));
				SkinTechReporter.getInstance().put(path, "state_1", String.valueOf(2));
				SkinTechReporter.getInstance().put(path, "buf_cnt", String.valueOf(0));
				SkinTechReporter.getInstance().put(path, "extra_version", downloadItem.getSkinInfo().getExtraVersion());
                finishOnlineThemeUse(path);
                SkinUtils.saveThemeInfo(downloadItem.getThemeId(), downloadItem.getThemeType());
                // Builds the privilege path by replacing SKIN_PREFIX: "vip_" for VIP themes, then
                // "music_" for music package themes, which wins if both apply. A theme that is
                // neither stores "".
                String path_vip = "";
                if(downloadItem.isVipTheme()){
                    path_vip = path.replace(SkinConstants.SKIN_PREFIX, "vip_");
                }
                String path_mvip = path_vip;
                if(downloadItem.isMusicPackageTheme()){
                	path_mvip = path.replace(SkinConstants.SKIN_PREFIX, "music_");
                }
                PreferenceManager2.getInstance().setPrivilegeSkinPath(path_mvip);
				postThemeStateChanged();
                // Theme type 1 is traced with its own event; every other type uses APPLY_SKIN.
                if (downloadItem.getThemeType()==1){
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.APPLY_SKIN_TYPE_ONE));
                } else {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.APPLY_SKIN));
                }
            }else{
            	 // Downloads are started for USE with a missing file, DOWNLOAD, UPDATE and
            	 // UPDATE_USING. Any other state falls through with downloadUse still true.
            	 if (downloadItem.getState() == ThemeState.USE 
                         || downloadItem.getState() == ThemeState.DOWNLOAD || downloadItem.getState() == ThemeState.UPDATE || downloadItem.getState() == ThemeState.UPDATE_USING) {
                     DownloadTask2 task = new DownloadTask2();
                     int source = downloadItem.getThemeId();
                     task.setThemeId(source);
                     // A USE item is counted as a use and every other downloading state as a
                     // download, e.g. DOWNLOAD gives downloadUse false and downloadOnly true.
                     downloadUse = downloadItem.getState() == ThemeState.USE;
                     downloadOnly = downloadItem.getState() != ThemeState.USE;
                     if (downloadItem.getState() == ThemeState.UPDATE || downloadItem.getState() == ThemeState.UPDATE_USING) {
                         BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.UPDATE_SKIN));
                         task.setUpdate(true);
                     }
                     // Stored before the name, network and URL checks, so it is set even when no
                     // download starts.
                     pendingItem = downloadItem;

                     // A download starts only with a non-empty name, a network connection and a
                     // non-empty URL. Offline shows a tip; a missing name or URL silently does
                     // nothing, though the statistics below still run.
                     if (!TextUtils.isEmpty(pendingItem.getThemeName())) {
                         String url = pendingItem.getDownloadUrl();
                         if (UserPrefs.isOnline()) {
                             if (!TextUtils.isEmpty(url)) {
                                 task.setUrl(url);
                                 // needApply and the skin path travel with the task; success is
                                 // routed through getUpdateDownloader's listener to
                                 // onThemeDownloaded.
                                 task.setNeedApply(true);
                                 task.setSkinPath(pendingItem.getPath());
                                 task.setMd5(pendingItem.getMd5());
                                 task.setSize(pendingItem.getSize());
                                 task.setBackupUrl(pendingItem.getBackupUrl());
                                 task.setExtras(pendingItem.getExtras());
                                 task.setSkinInfo(pendingItem.getSkinInfo());
                                 task.setEnterFrom(enterFrom);
                                 getUpdateDownloader().download(task);
                             }
                         } else {
                             DisplayUtils.showOfflineTip(getActivity());
                         }
                     }
                 }
            }
           
        }
        // Custom themes are reported with source -1 and others with their theme id. The "from"
        // argument falls back to -1.
        int itemSource = downloadItem.isCustomTheme() ? -1 : downloadItem.getThemeId();
        if (downloadUse) {
            SkinUseStatistics.reportUse(itemSource, getArguments().getInt("from", -1), downloadItem.getPath());
        }
        if (downloadOnly) {
            SkinUseStatistics.reportDownload(itemSource, getArguments().getInt("from", -1));
        }
    }

    private void markOnlineThemeUsed(String path) {
        // Reports the apply trace first, then switches the skin.
        StatisticsManager.report(new SkinApplyTraceTask(
				getApplicationContext(), SkinUtils.getSkinId(path), path));
        SkinManager.getInstance().applySkin(path);
    }

    private void postThemeStateChanged() {
        // Type 2 is also delivered to this fragment's own onEventMainThread, which marks the
        // previewed item USING.
        EventBus.getDefault().post(new ThemeStateEvent(2));
    }

    private void saveCurrentSkinId(String path) {
        // Every caller in this class passes an empty string.
        SkinUtils.saveCurrentSkinId(path);
    }

    private void finishOnlineThemeUse(String path) {
        // Switches the skin, then saves the name without SKIN_PREFIX, reports the trace and clears
        // the saved skin id.
        SkinManager.getInstance().applySkin(path);
        SkinUtils.saveSkinName(path.replace(SkinConstants.SKIN_PREFIX, ""));

        StatisticsManager.report(new SkinApplyTraceTask(
				getApplicationContext(), SkinUtils.getSkinId(path), path));
        saveCurrentSkinId("");
    }

    private void onThemeDownloaded(DownloadTask2 ev) {

        // Called on the UI thread from updateListener once a ".ks" download finishes. The theme is
        // applied only when pendingItem exists and the task URL equals its download or backup URL.
        // In every other case only the state event at the end is posted.
        if (ev == null) {
            return;
        }
        String currentUrl = ev.getUrl();
        ThemeItem currentTheme = pendingItem;
        String themeName;
        SkinErrorReporter.report("皮肤下载完毕，使用，皮肤信息：" + (currentTheme == null ? "皮肤为空" : currentTheme.toString()), "下载皮肤", false);
        if (currentTheme != null && !TextUtils.isEmpty(currentUrl)) {
            String previewUrl = currentTheme.getDownloadUrl();
            if (currentUrl.equals(previewUrl) || currentUrl.equals(currentTheme.getBackupUrl())) {
                SkinErrorReporter.report("皮肤信息有效，准备使用", "下载皮肤", false);
                themeName = currentTheme.getPath();
                SkinUtils.saveThemeInfo(currentTheme.getThemeId(), currentTheme.getThemeType());

                if(ev.isUpdate()){
                    // For an update, the skin folder under the app's files directory is deleted
                    // before applySkin is called with the update flag.
                    FileUtils2.deleteDir(getContext().getFilesDir()+"/skin/");
                }
                SkinManager.getInstance().applySkin(currentTheme.getPath(), ev.isUpdate());
                SkinUtils.saveSkinName(currentTheme.getPath().replace(SkinConstants.SKIN_PREFIX, ""));
                String path_vip = "";
				if(currentTheme.isVipTheme()){
	                path_vip = themeName.replace(SkinConstants.SKIN_PREFIX, "vip_");
				}
				String path_mvip = path_vip;
				if(currentTheme.isMusicPackageTheme()){
					path_mvip = themeName.replace(SkinConstants.SKIN_PREFIX, "music_");
				}
				// Stores the privilege path with the same vip/music prefix rule as applyTheme.
				PreferenceManager2.getInstance().setPrivilegeSkinPath(path_mvip);
                saveCurrentSkinId("");

                StatisticsManager.report(new SkinApplyTraceTask(
						getApplicationContext(), SkinUtils.getSkinId(currentTheme.getPath()), currentTheme.getPath()));
            }
        }
        // 更新已下载
        postThemeStateChanged();
    }

    /**
     * 皮肤当前是否使用中
     */
    private boolean isCurrentTheme(ThemeItem td) {
        // Returns false when no skin is current or the item is null. A custom item counts as
        // current whenever a custom skin is in use. Otherwise the item path must end with the
        // current path, e.g. "a/b/t1" matches "b/t1".
        String pathId = SkinUtils.getCurrentSkinPath();

        // 不使用中
        if (TextUtils.isEmpty(pathId)) {
            return false;
        }

        if (td == null) {
            return false;
        } else if (td.isCustomTheme() && SkinUtils.isCustomSkinUsing()) {
            return true;
        }


        if (TextUtils.isEmpty(td.getPath())) {
            return false;
        }

        return td.getPath().endsWith(pathId);
    }

}
