package com.zaltatro.common.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Stand-in for the Alipay pay and agreement-signing facade (the Alipay SDK can't be had). It
 * answers unpaid: a payment ends with Alipay's "failed" status and an agreement is never signed.
 * No purchase passes through it.
 */
public class AlipayHelper {

    /** Alipay's result status for an order that did not go through. */
    public static final int RESULT_FAILED = 4000;

    /** Told the result of a signing: Alipay's status (9000 signed), its memo and the answer's fields. */
    public interface SignCallback {
        void onResult(int requestCode, String msg, Bundle bundle);
    }

    /**
     * Pays the order that the JSON names. The handler gets message {@code what} with the SDK's
     * result text ("resultStatus={...};memo={...};result={...}"): here always the failed status.
     */
    public void pay(Activity activity, Handler handler, int what, String orderJson) {
        if (handler != null) {
            handler.obtainMessage(what, "resultStatus={" + RESULT_FAILED + "};memo={};result={}").sendToTarget();
        }
    }

    /** Signs the auto-pay agreement that the JSON names: never signed here, the callback gets the failed status. */
    public void signAgreement(Activity activity, SignCallback callback, String agreementJson) {
        if (callback != null) {
            callback.onResult(RESULT_FAILED, "", new Bundle());
        }
    }
}
