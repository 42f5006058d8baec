package com.zaltatro.common.business.auth.protocol;

/*
 * Carrier stand-in: the operator's monthly data plan service (order, trial, status, SMS codes) is a
 * billing service that isn't rebuilt. No request reaches it: every call answers with an empty
 * result, which the plan page reads as "no answer", so no plan is ever ordered or opened here.
 */
import android.content.Context;

import com.zaltatro.common.business.auth.entity.AuthResult;

public class AuthCheckProtocol {
    public AuthResult check(Context context, String phoneNumber, String time, String verifyCode) {
        return new AuthResult();
    }
}
