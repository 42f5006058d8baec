/*
 * Wraps one rewarded video ad for a mini app and reports its outcomes to JS callbacks. loadAd
 * creates the ad object with this class as its listener, shows a progress dialog and starts
 * loading; reloadAd and showAd reuse that object. The ad SDK then calls the listener methods:
 * onVideoCached marks the video ready and plays a show that was requested too early, onReward
 * records the reward, and onADClose or onError report to the close callback. The rewarded,
 * videoReady and showPending flags carry state between the request methods and these listener
 * callbacks.
 */
package com.zaltatro.android.app.miniapp.ad;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.ad.ADApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.utils.MiniAppErrorCodes;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGProgressDialog;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.rewardvideo.TangramRewardVideoAD;
import com.qq.e.tg.rewardvideo.TangramRewardVideoADListener;

/**
 * 激励视频
 */
public class RewardVideoApi implements ItemInfo, TangramRewardVideoADListener {

    private Activity activity;
    private TangramRewardVideoAD rewardVideoAD;
    private String requestTag;
    private boolean rewarded = false;
    private IJSCallback closeCallback;
    private IJSCallback loadCallback;
    private IJSCallback showCallback;
    private boolean videoReady;
    private boolean showPending = false;
    private KGProgressDialog loadingDialog;
    /**
     * Static and shared by all instances, so the SDK setup in the constructor runs only for the
     * first instance created.
     */
    private static boolean initialized;

    public RewardVideoApi(Activity activity) {
        this.activity = activity;
        if (!initialized) {
            initialized = true;
            AMSHelper.initSdk();
            AMSHelper.initSettings();
        }

        AppUtils.assertMainThread();
    }

    /**
     * 加载激励视频
     *
     * @param unitId   广告单元 Id
     */
    @Override
    public void loadAd(String unitId, IJSCallback callback) {
        // This callback only receives the close and error results; the success sent when the video
        // is cached goes to loadCallback, which only reloadAd sets.
        closeCallback = callback;
        // 创建 RewardVideoAD 对象
        rewardVideoAD = new TangramRewardVideoAD(activity, "YOUR_APP_ID", "YOUR_POS_ID", this);
        // 设置广告参数
        rewardVideoAD.setLoadAdParams(AMSHelper.createLoadAdParams());
        // Reset so that a reward from an earlier ad cannot mark the next close as ended.
        rewarded = false;
        // The dialog is shown before loading starts, so that onVideoCached, onError and onADClose
        // can dismiss it.
        showLoadingIfNeeded();
        rewardVideoAD.loadAD();
    }

    private void showLoadingIfNeeded() {
        int err = MiniAppManager.getInstance().getAppSession().getAppInfo().getErrorCode();
        // && binds tighter than ||, so the dialog is shown when err <= 0, or when the session is
        // valid and err is not ignorable; for example err 0 always shows it.
        if (err <= 0 || MiniAppManager.getInstance().hasValidSession() && !MiniAppErrorCodes.isIgnorableError(err)) {
            loadingDialog = new KGProgressDialog(activity);
            loadingDialog.show();
        }
    }

    /**
     * 预加载后重新加载广告
     */
    @Override
    public boolean reloadAd(IJSCallback callback) {
        rewarded = false;
        loadCallback = callback;
        // Returns false before loadAd has run or after release, because there is no ad object to
        // reload.
        if (rewardVideoAD != null) {
            rewardVideoAD.loadAD();
            return true;
        }

        return false;
    }

    /**
     * 展示已拉取并准备好的广告
     */
    @Override
    public boolean showAd(IJSCallback callback) {
        showCallback = callback;
        if (videoReady && rewardVideoAD != null) {
            long now = SystemClock.elapsedRealtime();
            // A video that was already shown, or that expires within 1000 ms, is loaded again and
            // played from onVideoCached; for example, with an expiry of 50000 and now at 49200,
            // 49200 >= 49000 triggers a reload.
            if (rewardVideoAD.hasShown() || now >= rewardVideoAD.getExpireTimestamp() - 1000) {
                showPending = true;
                rewardVideoAD.loadAD();
                return false;
            }

            showRewardAd();
            return true;
        }
        // Not ready yet: onVideoCached plays the video once it is cached.
        showPending = true;
        return false;
    }

    private void showRewardAd() {
        if (rewardVideoAD != null) {
            rewardVideoAD.showAD();
            // The loading dialog is closed once the show has been requested.
            dismissLoading();
        }
    }

    @Override
    public String getRequestTag() {
        if (TextUtils.isEmpty(requestTag)) {
            // Built lazily once from the instance hash code, for example "RV" + 12345 gives
            // "RV12345", so the tag stays the same on later calls.
            requestTag = "RV" + hashCode();
        }
        return requestTag;
    }

    @Override
    public boolean canHandle(IJSCallback callback) {
        // Accepts every callback.
        return true;
    }

    /***
     * 进入页面初始化后或release()之后可开启新的广告加载
     */
    @Override
    public boolean release() {
        // Without an ad object, reloadAd returns false and showAd only marks the show as pending,
        // until loadAd runs again.
        rewardVideoAD = null;
        closeCallback = null;
        loadCallback = null;
        showCallback = null;
        return true;
    }

    @Override
    public void onADLoad() {
        // The close-dialog texts are set only while the session is valid and has no error code.
        // Exceptions are printed so that loading goes on.
        if (rewardVideoAD != null && MiniAppManager.getInstance().hasValidSession()
                && MiniAppManager.getInstance().getAppSession().getAppInfo().getErrorCode() <= 0) {
            try {
                rewardVideoAD.setRewardADCloseDialogTips("\u89c2\u770b%d\u79d2\u89c6\u9891\u53ef\u83b7\u5f97\u5956\u52b1",
                        "\u7ee7\u7eed\u89c2\u770b", "\u5173\u95ed\u5e7f\u544a",
                        "\u89c2\u770b%d\u79d2\u89c6\u9891\u53ef\u83b7\u5f97\u5956\u52b1", "\u7ee7\u7eed\u89c2\u770b",
                        "\u5173\u95ed\u5e7f\u544a");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoCached() {
        if (DebugLog.DEBUG) {
            DebugLog.log("kg_miniapp", "ams Reward load");
        }
        // The dialog is dismissed and the ready flag set before a pending show is played, so
        // showRewardAd runs on a cached video.
        dismissLoading();
        videoReady = true;
        if (showPending) {
            showRewardAd();
            showPending = false;
        }
        dispatchResult("success", null, loadCallback);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onADShow() {
        dispatchResult("success", null, showCallback);
    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward() {
        rewarded = true;
    }

    @Override
    public void onADClick() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADClose() {
        dismissLoading();
        // The close result carries FLAG_IS_ENDED_1 only if onReward fired since the last load or
        // reload; otherwise it carries FLAG_IS_ENDED_0.
        dispatchResult("close", rewarded ? ADApi.FLAG_IS_ENDED_1 : ADApi.FLAG_IS_ENDED_0, closeCallback);
    }

    @Override
    public void onError(AdError errMsg) {
        dismissLoading();
        if (DebugLog.DEBUG) {
            DebugLog.log("kg_miniapp", "ams Int Reward: " + errMsg.getErrorMsg());
        }
        // Produces, for example, "errCode: 12, errMsg: x", which is sent as an error to the close
        // callback.
        String msg = String.format("errCode: %s, errMsg: %s", errMsg.getErrorCode(), errMsg.getErrorMsg());
        dispatchResult("error", msg, closeCallback);
    }

    private void dispatchResult(String result, String msg, IJSCallback callback) {
        FlowZoneUtils.dispatch(result, msg, callback);
    }
}
