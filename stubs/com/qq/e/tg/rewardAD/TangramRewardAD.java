/* Stand-in for part of the bundled ad SDK (its public ad API), which is not in the first commit: no ad core (plug-in) is ever loaded, so no ad is handed out and requests end in an error. */
package com.qq.e.tg.rewardAD;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

/** A reward video ad; without an ad core nothing loads, and loadAD ends in onError. */
public class TangramRewardAD {
    /** The error a request ends in without an ad core. */
    public static final int ERROR_NO_AD_CORE = 200102;

    private final Context context;
    private final String appId;
    private final String posId;
    private final TangramRewardADListener listener;
    private LoadAdParams loadAdParams;
    private boolean shown;

    public TangramRewardAD(Context context, String appId, String posId, TangramRewardADListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void setLoadAdParams(LoadAdParams loadAdParams) {
        this.loadAdParams = loadAdParams;
    }

    /** The listener is told on the main thread. */
    public void loadAD() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new AdError(ERROR_NO_AD_CORE, "no ad core is loaded"));
            }
        });
    }

    /** No ad is loaded, so nothing is shown. */
    public void showAD() {
    }

    public boolean hasShown() {
        return shown;
    }

    /** No ad loaded: no price. */
    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return null;
    }

    /** No ad loaded: already expired. */
    public long getExpireTimestamp() {
        return 0L;
    }

    public void setRewardADCloseDialogTips(String videoTip, String videoConfirm, String videoCancel,
                                           String pageTip, String pageConfirm, String pageCancel) {
    }
}
