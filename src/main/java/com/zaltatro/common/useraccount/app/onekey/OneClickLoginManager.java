package com.zaltatro.common.useraccount.app.onekey;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.useraccount.entity.RegisterParam;
import com.zaltatro.common.useraccount.entity.SecurityParam;

/**
 * One-tap sign-in of a screen. The carriers' number-check SDKs are not part of this build, so the
 * check answers that the SIM's operator offers none (onOperatorUnsupported) and the screens keep
 * their code sign-in. A carrier token that reaches the app (login) still signs in or registers
 * through the app's own phone sign-in.
 */
public class OneClickLoginManager extends OneClickBasePresenter {
    private UserLoginManager loginManager;
    private boolean released;

    public OneClickLoginManager(DelegateFragment fragment, String loginSourceType) {
        super(fragment, loginSourceType);
    }

    /** Asks the SIM's operator for the phone's number; the callback hears how it went. */
    public void checkOperatorAndLogin(OneClickCallback callback) {
        setCallback(callback);
        if (released || callback == null) {
            return;
        }
        callback.onOperatorUnsupported(ChinaMobileLoginPresenter.getOperatorInfo().getOperatorType());
    }

    /** Signs in (registering the profile, if given) with the carrier's token of the number. */
    public void login(String mobile, String verifyCode, SecurityParam.TeleSecurityParam secParam, String accessToken,
                      int operatorType, String accessKey, RegisterParam registerParam) {
        SecurityParam param = new SecurityParam();
        param.setOneKeyLogin(true);
        param.setOperatorAccess(secParam == null ? null : secParam.accessId, accessKey, accessToken,
                String.valueOf(mapOperatorType(operatorType)));
        param.setRegisterParam(registerParam);
        loginManager = new UserLoginManager(loginSourceType);
        loginManager.setFragment(fragment);
        loginManager.setAccountInfo(param);
        loginManager.loginWithMobile(mobile, verifyCode,
                fragment != null && fragment.getActivity() != null ? fragment.getActivity() : KGCommonApplication.getContext(),
                loginSourceType, -1);
    }

    /** Stops waiting for the carrier's answer. */
    public void cancelAuthorization() {
        callback = null;
    }

    public void release() {
        released = true;
        callback = null;
        loginManager = null;
    }
}
