/*
 * Process-wide singleton with two jobs. It shows a one-time guide panel under a fragment's title
 * bar, and it works out whether the account has a device record flagged for local music recovery.
 * showGuide inflates and wires the panel, positions it once layout has run, and schedules an
 * animated dismissal. checkAndShowGuide uses results cached in SettingPreferences to open the
 * backup recovery dialog once. If no result is cached yet, it starts a background device check
 * that posts a LocalMusicChangeEvent on EventBus. The panel is held by a weak reference, the
 * dismissal timer lives on a main-looper handler, and the checking flag stops overlapping
 * requests.
 */
package com.zaltatro.android.mymusic.localmusic.recoveryguide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.download.guide.GuidePresenter;
import com.zaltatro.android.mymusic.localmusic.LocalAudiosMainFragment;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.BackupRecoveryDialog;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.DeviceInfosProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.schedulers.Schedulers;

public class LocalMusicRecoveryManager implements View.OnClickListener {
    /**
     * Held weakly so the singleton does not keep a destroyed fragment's views alive. Every user
     * first checks for null.
     */
    private WeakReference<View> guideViewRef;
    /**
     * Bound to the main looper, so the delayed auto-dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built on the first animated dismissal and reused after that.
     */
    private ValueAnimator hideAnimator;
    /**
     * Volatile because it is set and read from IO-thread work started by checkNewDeviceAsync.
     */
    private volatile boolean checking;

    /**
     * The JVM loads this holder class only when getInstance is first called, which creates the
     * instance lazily and once.
     */
    private static class InstanceHolder {
        public static LocalMusicRecoveryManager INSTANCE = new LocalMusicRecoveryManager();
    }

    private LocalMusicRecoveryManager() {
    }

    public static LocalMusicRecoveryManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only a LocalAudiosMainFragment gets the dialog and the show report. Any other fragment is
     * ignored.
     */
    private void openRecoveryPage(DelegateFragment delegateFragment) {
        if (delegateFragment == null) return;
        if (delegateFragment instanceof LocalAudiosMainFragment) {
            BackupRecoveryDialog recoveryDialog = new BackupRecoveryDialog(delegateFragment, "本地音乐");
            recoveryDialog.show();
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.RECOVERY_DIALOG_SHOW).setFt("本地音乐"));
        }
    }

    /**
     * Returns at once if the guide has already been shown. That flag is set only inside the posted
     * positioning task, not here.
     */
    public void showGuide(DelegateFragment fragment) {
        if (SettingPreferences.getInstance().isRecoveryGuideShown()) return;
        inflateGuideView(fragment);
        positionGuideView(fragment);
        // After 7000 ms the guide fades out. dismissGuide cancels this callback if the guide is
        // dismissed earlier.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissGuide(true);
            }
        }, 7000);
    }

    private void inflateGuideView(DelegateFragment fragment) {
        // The stub is replaced on its first inflate, so later lookups return null. That is why
        // inflate is skipped and the panel is found by its own id.
        ViewStub viewStub = ((ViewStub) fragment.findViewById(R.id.hqv));
        if (viewStub != null) {
            viewStub.inflate();
        }
        View panel = fragment.findViewById(R.id.hqw);
        View btnOpt = panel.findViewById(R.id.i0f);
        View btnClose = panel.findViewById(R.id.i0g);
        btnOpt.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        guideViewRef = new WeakReference<>(panel);
    }

    private void positionGuideView(DelegateFragment fragment) {
        if (guideViewRef == null) return;
        if (guideViewRef.get() == null) return;
        final View guideView = guideViewRef.get();
        if (fragment.getTitleDelegate() == null) return;
        final View titleView = fragment.getTitleDelegate().getTitleView();
        // Posted to the panel's queue so it runs after pending layout, when the title view has
        // real on-screen bounds.
        guideView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                titleView.getGlobalVisibleRect(bounds);
                // The cast requires the panel's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideView.getLayoutParams();
                // topMargin is the title's bottom edge minus 9 dp, so the panel overlaps the title
                // bar a little. For example, a bottom of 300 px at density 3 gives 300 - 27 = 273.
                // Before KITKAT the status bar height is subtracted as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    params.topMargin = bounds.bottom - DisplayUtils.dip2px(KGCommonApplication.getContext(), 9.0f);
                } else {
                    params.topMargin = bounds.bottom - DisplayUtils.getStatusBarHeight() - DisplayUtils.dip2px(KGCommonApplication.getContext(), 9.0f);
                }
                guideView.setLayoutParams(params);
                // Alpha is reset because an earlier animated dismissal leaves it at 0.
                guideView.setAlpha(1);
                guideView.setVisibility(View.VISIBLE);
                SettingPreferences.getInstance().setRecoveryGuideShown(true);
            }
        });
    }

    public void hideGuide() {
        dismissGuide(false);
    }

    /**
     * With animation false the panel is hidden at once. Otherwise the alpha fades from 1 to 0 over
     * 500 ms, and the panel is set to GONE when the fade ends.
     */
    public void dismissGuide(boolean animation) {
        if (guideViewRef == null) return;
        if (guideViewRef.get() == null) return;
        if (!animation) {
            guideViewRef.get().setVisibility(View.GONE);
        } else {
            if (hideAnimator == null) {
                hideAnimator = ValueAnimator.ofFloat(1f, 0);
                hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float alpha = (float) valueAnimator.getAnimatedValue();
                        if (guideViewRef.get() != null) {
                            guideViewRef.get().setAlpha(alpha);
                        }
                    }
                });
                hideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (guideViewRef.get() != null) {
                            guideViewRef.get().setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                hideAnimator.setDuration(500);
            }

            // A fade already in progress is not restarted, and the method returns here.
            if (hideAnimator.isRunning()) return;
            hideAnimator.start();
        }

        // A null token removes every pending callback on this handler, including the 7-second
        // auto-dismiss.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The dialog opens only when all of these hold: a device result is cached, it flags a new
     * device, the hint dialog has not been shown yet, and GuidePresenter.acknowledged is false.
     * Without a cached result this call opens nothing and only starts the async check.
     */
    public void checkAndShowGuide(DelegateFragment fragment) {
        if (SettingPreferences.getInstance().hasGetLocalRecovery()) {
            if (SettingPreferences.getInstance().hasLocalRecoveryNewDevice()) {
                if (!SettingPreferences.getInstance().hasShowLocalRecoveryHintDialog()) {
                    if (!GuidePresenter.acknowledged) {
                        openRecoveryPage(fragment);
                        SettingPreferences.getInstance().setHasShowLocalRecoveryHintDialog(true);
                    }
                }
            }
        } else {
            checkNewDeviceAsync();
        }
    }

    public void checkNewDeviceAsync() {

        // Each failed precondition returns quietly and starts no request.
        if (UserPrefs.isPopupSuppressed()) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            return;
        }
        if (!EnvManager.isOnline()) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        if (!SettingPreferences.getInstance().isNeedCheckLocalRecoveryHint()) {
            return;
        }

        // just("") only serves as a trigger to run the body on Schedulers.io(). With no observeOn,
        // the event is posted from that IO thread.
        rx.Observable.just("").subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<String>() {
            @Override
            public void call(String s) {
                boolean isOldDev;
                // The cache is checked again here because another check may have stored a result
                // since checkAndShowGuide looked.
                if (SettingPreferences.getInstance().hasGetLocalRecovery()) {
                    isOldDev = SettingPreferences.getInstance().hasLocalRecoveryNewDevice();
                } else {
                    isOldDev = checkHasNewDevice();
                }

                if (isOldDev) {
                    LocalMusicChangeEvent event = new LocalMusicChangeEvent();
                    // Set to 1 when the check finds a new device, and to 2 by notifyRecoveryDone,
                    // so subscribers can tell the two apart.
                    event.changeType = 1;
                    EventBus.getDefault().post(event);
                }
            }
        });


    }

    public void notifyRecoveryDone() {
        LocalMusicChangeEvent event = new LocalMusicChangeEvent();
        event.changeType = 2;
        EventBus.getDefault().post(event);
    }

    /**
     * 同步方法
     */
    private boolean checkHasNewDevice() {
        boolean result = false;
        if(checking) return false;
        checking = true;
        String curMID = DisplayUtils.getMid(KGCommonApplication.getContext());
        DeviceInforsResult deviceInforsResult = new DeviceInfosProtocol().request();
        if (deviceInforsResult != null && deviceInforsResult.getStatus() == 1) {
            ArrayList<DeviceInforsResult.DeviceSubEntity> list = deviceInforsResult.getDevices();
            boolean hasNewDev = false;
            if (list != null && !list.isEmpty()) {
                // hasNewDev latches true at the first entity with state 1 or 2. After that,
                // meeting the current device's mid forces false and stops the loop. For [A state
                // 1, current state 0], A sets the result to true and the current device then
                // resets it to false. For [current state 0, A state 1] the result is true, because
                // the current device came first.
                for (DeviceInforsResult.DeviceSubEntity entity : list) {
                    if (isNewDeviceEntity(entity)) {
                        hasNewDev = true;
                    }
                    // 当前设备已在列表中，不算新设备
                    if (hasNewDev && curMID.equals(entity.mid)) {
                        SettingPreferences.getInstance().setHasLocalRecoveryNewDevice(false);
                        result = false;
                        break;
                    }
                    if (hasNewDev) {
                        result = true;
                    }
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.log("LocalMusicRecoveryManager", "synCheckHasNewDev isNewDevice: " + result);
            }
            // The result is marked as fetched only when the response status is 1. Otherwise a
            // later call requests again.
            SettingPreferences.getInstance().setHasGetLocalRecovery(true);
        }
        checking = false;
        return result;
    }

    /**
     * A null entity counts as not new. Only state 1 or 2 counts as new.
     */
    private boolean isNewDeviceEntity(DeviceInforsResult.DeviceSubEntity deviceSubEntity) {
        if (deviceSubEntity == null) {
            return false;
        } else if (deviceSubEntity.state == 1 || deviceSubEntity.state == 2) {
            return true;
        }
        return false;
    }

    /**
     * Clears the in-flight flag from outside this class, so a later checkHasNewDevice call will
     * send its request.
     */
    public void resetChecking() {
        checking = false;
    }

    /**
     * Both panel buttons fade the guide out the same way. Any other view id is ignored.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.i0f:
                dismissGuide(true);
                break;
            case R.id.i0g:
                dismissGuide(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Failures in data collection are swallowed so that the click is always handled.
        try {
            DataCollector.getInstance().collect(view);
        } catch (Throwable e) {

        }
        handleClick(view);
    }
}
