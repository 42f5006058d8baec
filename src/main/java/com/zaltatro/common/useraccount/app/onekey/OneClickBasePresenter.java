package com.zaltatro.common.useraccount.app.onekey;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.useraccount.entity.CarrierInfo;
import com.zaltatro.common.useraccount.entity.SecurityParam;

/**
 * One-tap sign-in: the carrier checks the phone's own number, the screen shows it masked, and a tap
 * signs in with the carrier's token. The screens hear of each step through a OneClickCallback.
 */
public abstract class OneClickBasePresenter {
    /** Operator types as the carrier check and the server's comm_oper use them. */
    public static final int OPERATOR_UNKNOWN = 0;
    public static final int OPERATOR_MOBILE = 1;
    public static final int OPERATOR_UNICOM = 2;
    public static final int OPERATOR_TELECOM = 3;

    protected final DelegateFragment fragment;
    protected final String loginSourceType;
    protected OneClickCallback callback;

    protected OneClickBasePresenter(DelegateFragment fragment, String loginSourceType) {
        this.fragment = fragment;
        this.loginSourceType = loginSourceType;
    }

    public void setCallback(OneClickCallback callback) {
        this.callback = callback;
    }

    /** The operator type that the server's comm_oper takes: the three operators, anything else unknown. */
    public static int mapOperatorType(int operatorType) {
        switch (operatorType) {
            case OPERATOR_MOBILE:
            case OPERATOR_UNICOM:
            case OPERATOR_TELECOM:
                return operatorType;
            default:
                return OPERATOR_UNKNOWN;
        }
    }

    /** The steps of one-tap sign-in; a screen overrides those it shows. */
    public abstract static class OneClickCallback {
        /** The carrier did not answer in time. */
        public void onTimeout() {
        }

        /** The carrier's pre-check failed with the given code. */
        public void onPreLoginFailed(int ret) {
        }

        /** The carrier's pre-check passed: the masked number can be shown. */
        public void onPreLoginSuccess(CarrierInfo info) {
        }

        /** The phone's number is known. */
        public void onPhoneReady(CarrierInfo carrierInfo) {
        }

        /** The SIM's operator (of the given type) offers no number check. */
        public void onOperatorUnsupported(int operatorType) {
        }

        /** The user tapped sign-in and the carrier handed over its token: the screen signs in or registers with it. */
        public void onLoginRequired(String phoneNumber, SecurityParam.TeleSecurityParam secParam, String accessToken,
                                    int operatorType, String accessKey) {
        }
    }
}
