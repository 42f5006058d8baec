/*
 * Implements RetryPolicy. It allows at most 29 retries, only for errors PopupMenuFactory classes
 * as retryable and neither permanent nor fatal. It waits a fixed 3000 ms between attempts and
 * retries only while the network is available with a connection value above the minimum.
 */
package com.qq.e.comm.plugin.download.retry;

import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.NetworkType;
import com.qq.e.comm.plugin.apk.PopupMenuFactory;
import com.qq.e.comm.plugin.util.EffectSelector;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class DefaultRetryPolicy implements RetryPolicy {


    // 重试次数上限
    private static final int MAX_RETRY_COUNT = 30;
    /**
     * Counts every shouldRetry call and is never reset by this class, so one instance's limit
     * covers every download it is used for.
     */
    private int retryCount;
    private int minConnValue;

    static {
        SdkLoadIndicator_55.trigger();
    }


    public DefaultRetryPolicy(int minConnValue) {
        this.minConnValue = minConnValue;
    }

    @Override
    public boolean shouldRetry(int errorCode) {
        // The count rises before the error checks, even on calls that return false. On call 29 the
        // count becomes 29 and can pass; on call 30 it becomes 30 and fails, so at most 29 retries
        // follow the first attempt.
        return ++retryCount < MAX_RETRY_COUNT && PopupMenuFactory.isRetryableError(errorCode)
                && !PopupMenuFactory.isPermanentError(errorCode)
                && !PopupMenuFactory.isFatalError(errorCode);
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public boolean canRetryNow() {
        NetworkType networkType = GDTADManager.getInstance().getDeviceStatus().getNetworkType();
        // The comparison is strict: with minConnValue 2, a network whose connection value is 2
        // does not qualify.
        return isNetworkAvailable(GDTADManager.getInstance().getAppContext()) && minConnValue < networkType.getConnValue();
    }

    private boolean isNetworkAvailable(Context context) {
        return EffectSelector.isNetworkAvailable(context);
    }

    @Override
    public long getRetryInterval() {
        return 3000;
    }
}
