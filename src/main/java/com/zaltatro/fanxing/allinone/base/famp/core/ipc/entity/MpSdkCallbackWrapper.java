/*
 * Adapts a MpAidlCallback to the SDK's ApiCallback, so SDK code can report results through it
 * without handling Binder errors.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity;

import android.os.IBinder;

import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;
import com.zaltatro.fanxing.allinone.base.a.a.Logger;

/**
 * @Description 将标准的AIDL封装成 SDK侧的MPSDKCallback
 */

public class MpSdkCallbackWrapper implements ApiCallback {

    private MpAidlCallback aidlCallback;

    public MpSdkCallbackWrapper(MpAidlCallback aidlCallback) {
        this.aidlCallback = aidlCallback;
    }

    @Override
    public void onSuccess(Object param) {
        if (isAlive()) {
            try {
                // Wraps the result in a transporter; a type it cannot tag is sent as an empty
                // value that arrives as null.
                aidlCallback.onSuccess(new AIDLDataTransporter(param));
            } catch (Exception e) {
                Logger.debug("FAMP", "MPSDKCallbackWrapper success exception:" + e);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (isAlive()) {
            try {
                aidlCallback.onFail(errorCode, errorMsg);
            } catch (Exception e) {
                Logger.debug("FAMP", "MPSDKCallbackWrapper fail exception:" + e);
            }
        }
    }

    /**
     * Skips calls to a dead or unanswering binder; the binder can still die after this check, and
     * the catch blocks above then absorb the error by logging it.
     */
    private boolean isAlive() {
        if (aidlCallback == null) {
            return false;
        }
        IBinder binder = aidlCallback.asBinder();
        return binder.isBinderAlive() && binder.pingBinder();
    }

}
