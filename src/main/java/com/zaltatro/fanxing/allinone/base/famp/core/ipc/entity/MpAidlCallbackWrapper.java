/*
 * Adapts an ApiCallback to the Binder callback interface, so a local SDK callback can be handed to
 * another process and receive its onSuccess and onFail calls.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity;

import android.os.RemoteException;

import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;
import com.zaltatro.fanxing.allinone.base.a.a.Logger;

/**
 * @Description 将SDK侧的MPSDKCallback封装成标准的AIDL
 */

public class MpAidlCallbackWrapper extends MpAidlCallback.Stub{

    private ApiCallback sdkCallback;

    public MpAidlCallbackWrapper(ApiCallback sdkCallback) {
        this.sdkCallback = sdkCallback;
    }

    @Override
    public void onSuccess(AIDLDataTransporter dataTransporter) throws RemoteException {
        // A null transporter is dropped, so the SDK callback is not called at all; exceptions from
        // the SDK callback are only logged, so the remote caller sees a normal return.
        if (sdkCallback != null && dataTransporter != null) {
            try {
                sdkCallback.onSuccess(dataTransporter.getValue());
            } catch (Exception e) {
                Logger.debug("FAMP", "MPAIDLCallbackWrapper success exception:" + e);
            }
        }
    }

    @Override
    public void onFail(int errorCode, String errorMsg) throws RemoteException {
        if (sdkCallback != null) {
            try {
                sdkCallback.onError(errorCode, errorMsg);
            } catch (Exception e) {
                Logger.debug("FAMP", "MPAIDLCallbackWrapper fail exception:" + e);
            }
        }
    }

}
