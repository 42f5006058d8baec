package com.zaltatro.common.business.auth.protocol;

/*
 * Carrier stand-in: the operator's monthly data plan service (order, trial, status, SMS codes) is a
 * billing service that isn't rebuilt. No request reaches it: every call answers with an empty
 * result, which the plan page reads as "no answer", so no plan is ever ordered or opened here.
 */
import android.content.Context;

import com.zaltatro.common.business.unicom.entity.VerifyCodeResult;

public class VerifyCodeProtocol {
    public VerifyCodeResult request(Context context, String phoneNumber) {
        return new VerifyCodeResult();
    }
}
