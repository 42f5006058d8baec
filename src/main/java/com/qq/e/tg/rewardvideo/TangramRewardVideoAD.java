/*
 * Wraps a reward-video ad delegate behind a public API whose calls only work after asynchronous
 * setup. The constructor checks its arguments and the manifest, then initialises GDTADManager on
 * INIT_EXECUTOR. Back on the main looper, it asks the POFactory for an IEGRVADI delegate wired to
 * an ADListenerAdapter. A loadAD call made before that delegate exists sets loadPending and is
 * replayed once coreReady is set; the other delegate-backed methods log and return a default while
 * delegate is null. Failures reach the caller's listener through notifyError, and
 * ADListenerAdapter turns delegate events into TangramRewardVideoADListener callbacks.
 */
package com.qq.e.tg.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.FlowZoneUtils;
import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.pi.IEGRVADI;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

import java.util.Locale;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class TangramRewardVideoAD {
    /**
     * core是否已初始化完成
     */
    volatile boolean coreReady;
    /**
     * 是否有未完成的loadAD请求。如果有，则在完成时发起；如果没有，则不发起。主要用于core还在初始化时用户有loadAD请求。
     */
    volatile boolean loadPending;
    /**
     * Set only once the constructor's argument check passes; loadAD refuses to do anything while
     * it is false.
     */
    private volatile boolean initialized;
    private TangramRewardVideoADListener listener;
    private LoadAdParams loadAdParams;
    /**
     * Set after FlowZoneUtils.checkManifest succeeds and before init work is queued; loadAD also
     * requires it.
     */
    private volatile boolean checkPassed; // 检查Manifest中Activity/Service/Permission声明
    /**
     * Stays null until the main-looper init step gets it from the POFactory; the getters, tip
     * setters and showAD treat null as "not ready yet" and only log.
     */
    IEGRVADI delegate;

    static {
        // Runs once when the class is loaded, before any instance is built.
        SdkLoadIndicator_55.trigger();
    }

    /**
     * 激励视频广告入口
     */
    public TangramRewardVideoAD(final Context context, final String appId,
                                final String posId, TangramRewardVideoADListener listener) {
        // With any bad argument the object stays uninitialized and no listener is stored, so
        // notifyError has nobody to call and loadAD only logs.
        if (context == null || TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(posId) || listener == null) {
            GDTLogger.e(String.format("RewardVideoAD Constructor params error, context=%s, appID=%s, posID=%s, TangramRewardVideoADListener=%s", context, appId, posId, listener));
            return;
        }
        this.listener = listener;
        initialized = true;

        // A failed manifest check is reported through the listener stored above and leaves
        // checkPassed false.
        if (!FlowZoneUtils.checkManifest(context)) {
            GDTLogger.e("Required Activity/Service/Permission Not Declared in AndroidManifest" +
                    ".xml");
            notifyError(4002);
            return;
        }
        checkPassed = true;
        // Manager initialisation runs off the caller's thread, so the constructor returning does
        // not mean the ad is ready.
        GDTADManager.INIT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (GDTADManager.getInstance().initWith(context, appId)) {
                    try {
                        final POFactory poFactory = GDTADManager.getInstance().getPM().getPOFactory();
                        // Delegate creation, the coreReady flag and the pending-load replay all
                        // happen together on the main thread, so a loadAD that arrives before this
                        // runs is recorded in loadPending and replayed here.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (poFactory != null) {
                                        delegate = poFactory.gettangramrewardVideoADDelegate(context, appId, posId, new ADListenerAdapter(listener));
                                        // coreReady is set only after delegate is assigned, so a
                                        // later loadAD that sees coreReady true can use delegate
                                        // directly.
                                        coreReady = true;
                                        if (loadPending) {
                                            loadAD();
                                        }
                                    } else {
                                        notifyError(2001);
                                    }
                                } catch (Throwable e) {
                                    GDTLogger.e("Exception while init Core", e);
                                    notifyError(2001);
                                }
                            }
                        });
                        // On success the main-looper task now owns the outcome, including its own
                        // error reporting, so the failure report below is skipped.
                        return;

                    } catch (Throwable e) {
                        GDTLogger.e("Exception while init Reward Video AD Core", e);
                    }
                }
                // Reached when initWith returns false or the try above threw, so both of those
                // paths report the same error code.
                notifyError(2001);
            }
        });
    }

    /**
     * Posts to the main looper so onError runs on the UI thread whichever thread reports the
     * failure; if the constructor never stored a listener, nothing is delivered.
     */
    final void notifyError(final int code) {
        final TangramRewardVideoAD rewardAd = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (rewardAd.listener != null) {
                    rewardAd.listener.onError(FlowZoneUtils.toAdError(code));
                }
            }
        });
    }

    /**
     * Returns -1 until the delegate exists; getECPMLevel, getExpireTimestamp and hasShown below
     * follow the same pattern and return null, 0 and false.
     */
    public int getECPM() {
        if (delegate != null) {
            return delegate.getECPM();
        } else {
            GDTLogger.e("please invoke getECPM method after callback \"onADLoad\" ");
        }
        return -1;
    }

    public String getECPMLevel() {
        if (delegate != null) {
            return delegate.getECPMLevel();
        } else {
            GDTLogger.e("please invoke getECPMLevel method after callback \"onADLoad\" ");
        }
        return null;
    }

    public long getExpireTimestamp() {
        if (delegate != null) {
            return delegate.getExpireTimestamp();
        } else {
            GDTLogger.e("please invoke getExpireTimestamp method after callback \"onADLoad\" ");
        }
        return 0;
    }

    public boolean hasShown() {
        if (delegate != null) {
            return delegate.hasShown();
        } else {
            GDTLogger.e("please invoke hasShown method after callback \"onADLoad\" ");
        }
        return false;
    }

    /**
     * 加载广告<br>
     * 何时调用： 可以在初始化rewardVideoAD后直接调用本方法进行广告拉取，无需等待{@link TangramRewardVideoADListener#onADLoad()}
     * 回调，在onADLoad回调前，showAD接口不可用。
     */
    public void loadAD() {
        // Fails with only a log when the constructor rejected its arguments or the manifest check
        // failed.
        if (!initialized || !checkPassed) {
            GDTLogger.e("AD init Params OR Context error, details in logs produced while init RewardVideoAD");
            return;
        }
        // Early calls are not queued one by one: several loadAD calls before init still produce a
        // single replayed load.
        if (!coreReady) { // delegate还没有初始化
            loadPending = true;
            return;
        }
        if (delegate != null) {
            // The latest params from setLoadAdParams are pushed on every load, and a replayed load
            // uses whatever is set at replay time.
            delegate.setLoadAdParams(loadAdParams);
            delegate.loadAD();
        } else {
            GDTLogger.e("RewardVideo AD Init error, see more logs");
        }
    }

    /**
     * Only sets the in-video dialog texts; the null page texts leave the page dialog unchanged.
     */
    public void setCloseDialogTips(String closeTips, String closeTipsSub, String closeTipsButton) throws Exception {
        setRewardADCloseDialogTips(closeTips, closeTipsSub, closeTipsButton, null, null, null);
    }

    /**
     * Only sets the in-video titles; the null page titles skip the page pair.
     */
    public void setLeftTopTips(String closeTips, String iconTips) throws Exception {
        setRewardADTopTips(closeTips, iconTips, null, null);
    }

    /**
     * 设置加载广告时的参数信息<br>
     */
    public void setLoadAdParams(LoadAdParams loadAdParams) {
        // Only stored here; it reaches the delegate on the next loadAD.
        this.loadAdParams = loadAdParams;
    }

    /**
     * 自定义视频页及页面广告关闭提示弹窗文案<br>
     * 何时调用：onADLoad回调后调用 <br>
     * [文案填充类型]<br>
     * %d  例  %d个金币   %d当月广告价值<br>
     * %s  例  去%s领取%s金币
     *
     * @param closeTips           视频中关闭弹窗内提示
     * @param closeTipsSub        视频中关闭弹窗-副标题
     * @param closeTipsButton     视频中关闭弹窗-按钮文案框
     * @param pageCloseTips       页面关闭弹窗内提示
     * @param pageCloseTipsSub    页面关闭弹窗-副标题
     * @param pageCloseTipsButton 页面关闭弹窗-按钮文案框
     * @throws Exception 文案格式不合法时
     */
    public void setRewardADCloseDialogTips(String closeTips,
                                           String closeTipsSub, String closeTipsButton, String pageCloseTips,
                                           String pageCloseTipsSub, String pageCloseTipsButton)
            throws Exception {
        // Before the delegate exists this only logs and returns, without throwing.
        if (delegate == null) {
            GDTLogger.e("please invoke setCloseDialogTips method after callback \"onADLoad\" ");
            return;
        }
        try {
            if (closeTips != null) {
                // The result is discarded because formatting with the single argument 1 is only a
                // check: "%d coins" passes, while an unknown conversion such as "%q" throws before
                // anything reaches the delegate.
                String.format(Locale.getDefault(), closeTips, 1);
                delegate.setCloseDialogTips(closeTips, closeTipsSub, closeTipsButton);

            }
            // The page dialog is checked and set separately, so if the in-video tips succeed and
            // the page tips then fail, the in-video tips are already applied.
            if (pageCloseTips != null) {
                String.format(Locale.getDefault(), pageCloseTips, 1);
                delegate.setPageCloseDialogTips(pageCloseTips, pageCloseTipsSub, pageCloseTipsButton);
            }

        } catch (Exception e) {
            // Any Exception from the format checks or the delegate calls is rethrown with this
            // fixed message.
            throw new Exception("UnknownFormatConversionException");
        }
    }

    /**
     * 自定义视频页及页面顶部提示文案<br>
     * 何时调用：onADLoad回调后调用 <br>
     * [文案填充类型]<br>
     * %d  例  %d个金币   %d当月广告价值<br>
     * %s  例  去%s领取%s金币
     *
     * @param rewardMainTitle    视频中页面主标题
     * @param rewardSubTitle     视频中页面副标题
     * @param pageInterMainTitle 页面主标题
     * @param pageInterSubTitle  页面副标题
     * @throws Exception 文案格式不合法时
     */
    public void setRewardADTopTips(String rewardMainTitle,
                                   String rewardSubTitle, String pageInterMainTitle, String pageInterSubTitle)
            throws Exception {
        if (delegate == null) {
            GDTLogger.e("please invoke setLeftTopTips method after callback \"onADLoad\" ");
            return;
        }
        try {
            // A title pair is applied only when both of its titles are non-null, so a single null
            // skips the whole pair.
            if (rewardMainTitle != null && rewardSubTitle != null) {
                String.format(Locale.getDefault(), rewardMainTitle, 1);
                String.format(Locale.getDefault(), rewardSubTitle, 1);
                delegate.setLeftTopTips(rewardMainTitle, rewardSubTitle);

            }
            if (pageInterMainTitle != null && pageInterSubTitle != null) {
                String.format(Locale.getDefault(), pageInterMainTitle, 1);
                String.format(Locale.getDefault(), pageInterSubTitle, 1);
                delegate.setPageTopTips(pageInterMainTitle, pageInterSubTitle);
            }
        } catch (Exception e) {
            throw new Exception("UnknownFormatConversionException");
        }
    }

    /**
     * 展示广告<br>
     * 何时调用： 需要在onADLoad回调成功后再调用本方法进行广告展示，否则展示失败
     */
    public void showAD() {
        // Before the delegate exists this only logs and shows nothing.
        if (delegate != null) {
            delegate.showAD();
        } else {
            GDTLogger.e("please invoke showAD method after callback \"onADLoad\" ");
        }
    }

    /**
     * Maps numeric ADEvent types to listener methods; types outside 1 to 9 fall through the switch
     * and are ignored.
     */
    @SdkMark(code = 55)
    public static class ADListenerAdapter implements ADListener {

        public static final int EVENT_TYPE_ON_AD_LOADED = 1;
        public static final int EVENT_TYPE_ON_AD_CACHED = 2;
        public static final int EVENT_TYPE_ON_AD_SHOW = 3;
        public static final int EVENT_TYPE_ON_AD_EXPOSE = 4;
        public static final int EVENT_TYPE_ON_REWARD = 5;
        public static final int EVENT_TYPE_ON_AD_CLICK = 6;
        public static final int EVENT_TYPE_ON_AD_COMPLETE = 7;
        public static final int EVENT_TYPE_ON_AD_CLOSE = 8;
        public static final int EVENT_TYPE_ON_ERROR = 9;

        /**
         * onADEvent does not null-check this; the outer class passes in the listener that its
         * constructor already checked is non-null.
         */
        public TangramRewardVideoADListener adListener;

        public ADListenerAdapter(TangramRewardVideoADListener listener) {
            adListener = listener;
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void onADEvent(ADEvent event) {

            switch (event.getType()) {
                case EVENT_TYPE_ON_AD_LOADED:
                    adListener.onADLoad();
                    break;
                case EVENT_TYPE_ON_AD_CACHED:
                    adListener.onVideoCached();
                    break;
                case EVENT_TYPE_ON_AD_SHOW:
                    adListener.onADShow();
                    break;
                case EVENT_TYPE_ON_AD_EXPOSE:
                    adListener.onADExpose();
                    break;
                case EVENT_TYPE_ON_REWARD:
                    adListener.onReward();
                    break;
                case EVENT_TYPE_ON_AD_CLICK:
                    adListener.onADClick();
                    break;
                case EVENT_TYPE_ON_AD_COMPLETE:
                    adListener.onVideoComplete();
                    break;
                case EVENT_TYPE_ON_AD_CLOSE:
                    adListener.onADClose();
                    break;
                case EVENT_TYPE_ON_ERROR:
                    // Only an error event carrying exactly one Integer parameter reaches onError;
                    // other parameter shapes are dropped silently.
                    if (event.getParas().length == 1) {
                        Object arg0 = event.getParas()[0];
                        if (arg0 instanceof Integer) {
                            adListener.onError(FlowZoneUtils.toAdError((Integer) arg0));
                        }
                    }
                    break;
            }
        }
    }

}
