package com.zaltatro.common.useraccount.app.onekey;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.useraccount.entity.CarrierInfo;

/**
 * The operator of the SIM in the phone, which decides whose number check and whose terms one-tap
 * sign-in shows. It is read from the SIM's MCC+MNC.
 */
public class ChinaMobileLoginPresenter {

    public static CarrierInfo getOperatorInfo() {
        String simOperator = null;
        Context context = KGCommonApplication.getContext();
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                simOperator = tm.getSimOperator();
            }
        }
        return new CarrierInfo(operatorTypeOf(simOperator), null);
    }

    /** 46000/02/04/07/08 China Mobile, 46001/06/09 China Unicom, 46003/05/11 China Telecom. */
    static int operatorTypeOf(String simOperator) {
        if (TextUtils.isEmpty(simOperator)) {
            return OneClickBasePresenter.OPERATOR_UNKNOWN;
        }
        switch (simOperator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return OneClickBasePresenter.OPERATOR_MOBILE;
            case "46001":
            case "46006":
            case "46009":
                return OneClickBasePresenter.OPERATOR_UNICOM;
            case "46003":
            case "46005":
            case "46011":
                return OneClickBasePresenter.OPERATOR_TELECOM;
            default:
                return OneClickBasePresenter.OPERATOR_UNKNOWN;
        }
    }
}
