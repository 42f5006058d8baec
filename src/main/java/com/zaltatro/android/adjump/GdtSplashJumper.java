/*
 * Opens the splash ad's web view fragment when the Gdt ad info is available, and otherwise records
 * the target and the time of the failure so a deep-link failure soon after can retry.
 * enterFromSplash either starts the fragment, clears the ad info and resets the pending state, or
 * stores pendingSplash and failTimestamp and returns false. jumpOnDeepLinkFail retries only within
 * 2000 ms of that failure and only when a current MediaActivity can be reached. It then passes the
 * stored target back into enterFromSplash.
 */
package com.zaltatro.android.adjump;

import android.os.Bundle;

import com.zaltatro.android.ads.gdt.GdtWebViewFragment;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.boot.gdt.GdtAdInfo;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;

import java.util.Locale;

/**
 * 描述: 广点通开屏跳转
 */
public class GdtSplashJumper extends BaseSplashJumper{
    private static final String TAG = "GdtSplashJumper";
    /**
     * Target remembered from the last failed entry, reused by jumpOnDeepLinkFail; null when
     * nothing is pending.
     */
    private static AdJumpTarget pendingSplash;
    /**
     * -1 means no recorded failure; jumpOnDeepLinkFail acts only while this is positive.
     */
    private static long failTimestamp = -1;

    public static boolean enterFromSplash(AbsFrameworkFragment f, AdJumpTarget adJumpTarget) {
        if(GdtAdInfo.isAvailable()){
            Bundle bundle = new Bundle();
            // A null target still opens the page, just with an empty bundle and no splash id.
            if (adJumpTarget != null) {
                if (isDisplayBarHidden(adJumpTarget)) {
                    bundle.putBoolean("extra_delay_dismiss_plarbar", true);
                }
                bundle.putInt("extra_splash_id", adJumpTarget.getSplashId());
            }
            GdtWebViewFragment.start2(f, GdtAdInfo.getInstance().getAppId(), GdtAdInfo.getInstance().getPlacementId(),
                    System.currentTimeMillis(), bundle);
            // 进入一次后，清空数据
            GdtAdInfo.getInstance().clear();
            // Reset after a successful entry, so a later deep-link failure does not open the page
            // a second time.
            pendingSplash = null;
            failTimestamp = -1;
            return true;
        } else {
            // 开屏启动失败标记时间
            failTimestamp = System.currentTimeMillis();
            pendingSplash = adJumpTarget;
            if(DebugLog.enabled){
                DebugLog.e(TAG,"enterFromSplash fail5-gdtJumpUrl not valid");
            }
            return false;
        }
    }

    /**
     * 处理run deep-link 失败 的情况
     */
    public static boolean jumpOnDeepLinkFail() {
        long now = System.currentTimeMillis();
        if(DebugLog.enabled){
            DebugLog.e(TAG,String.format(Locale.CHINA,"deepLinkFailTriger info,now:%d,failTs:%d", now,failTimestamp));
        }
        // Example: a failure stamped at 10000 and a call at 11500 differ by 1500, so the retry
        // goes ahead; a call at 12500 differs by 2500 and returns false. Math.abs also accepts a
        // clock that moved backwards.
        if (failTimestamp > 0 && Math.abs(now - failTimestamp) < 2000) {
            if (MediaActivity.instance == null) {
                if (DebugLog.enabled) {
                    DebugLog.e(TAG,"deepLinkFailTriger return false,because mediaActivityWeakReference null");
                }
                return false;
            }

            if (MediaActivity.instance.get() == null){
                if (DebugLog.enabled) {
                    DebugLog.e(TAG,"deepLinkFailTriger return false,because MediaActivity not instance");
                }

                return false;
            }

            if(GdtAdInfo.isAvailable()){
                // Cleared before re-entering, so this window is used at most once; if entry fails
                // again, enterFromSplash stamps a new failure time.
                failTimestamp = -1;
                // pendingSplash may be null here, in which case the page opens without splash
                // extras.
                return enterFromSplash(MediaActivity.instance.get().getCurrentFragment(), pendingSplash);
            }
        }

        return false;
    }
}
