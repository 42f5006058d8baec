/*
 * Hosts third-party login flows started from a web page and handles the second verification step
 * they may require. startThirdPartyLogin and startOtherLogin each create a fresh login helper with
 * this object as its SecondVerifyHost. Those helpers report back through notifyLoginResult.
 * startSecondVerify opens LoginSecondVerifyActivity and registers a listener with the shared
 * LoginStateManager, so the verification outcome is also reported to the page. onDestroy releases
 * both helpers and that listener.
 */
package com.zaltatro.common.useraccount.app.h5;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.LoginSecondVerifyActivity;
import com.zaltatro.common.useraccount.app.bind.login.LoginResultListener;
import com.zaltatro.common.useraccount.app.bind.login.LoginResultReporter;
import com.zaltatro.common.useraccount.app.bind.login.OtherLoginHelper;
import com.zaltatro.common.useraccount.app.bind.login.SecondVerifyHost;
import com.zaltatro.common.useraccount.app.bind.login.ThirdPartyLoginHelper;
import com.zaltatro.common.web.WebViewBridge;

/**
 * 处理第三方登录中的二次校验
 */

public class SecondVerifyHelper implements SecondVerifyHost {

    private Activity activity;
    private ThirdPartyLoginHelper thirdPartyLoginHelper;
    private OtherLoginHelper thirdLoginHelper;
    private boolean loginSucCanJumpH5;
    private LoginResultListener loginResultListener;
    private int sourceType;
    private WebViewBridge webView;
    private SecondVerifyListener verifyListener;
    private AbsFrameworkFragment fragment;

    public SecondVerifyHelper(AbsFrameworkFragment fragment, WebViewBridge bridge, boolean loginSucCanJumpH5,
            LoginResultListener loginResultListener, int sourceType) {
        this.fragment = fragment;
        // Captured once at construction, so the fragment must already be attached to an activity.
        this.activity = fragment.getActivity();
        this.loginSucCanJumpH5 = loginSucCanJumpH5;
        this.webView = bridge;
        this.loginResultListener = loginResultListener;
        this.sourceType = sourceType;
    }

    public void startSecondVerify(String identity, String token) {
        Intent intent = new Intent(activity, LoginSecondVerifyActivity.class);
        // identity travels under the "mobile" extra and token under "userID", with from_type fixed
        // at 3.
        intent.putExtra("mobile", identity);
        intent.putExtra("userID", token);
        intent.putExtra("from_type", 3);
        intent.putExtra("login_suc_can_jump_h5", shouldJumpH5());
        activity.startActivity(intent);

        // Removing the previous listener before creating a new one keeps at most one registered
        // per helper, so repeated verifications do not report twice; on the first call the field
        // is still null.
        LoginStateManager.getInstance().removeListener(verifyListener);
        verifyListener = new SecondVerifyListener() {
            @Override
            public void onVerifyResult(boolean result) {
                // A verification result is always reported with type 1 and result 1 or 0; a cancel
                // reports nothing.
                LoginResultReporter.report(webView, 1, 1,
                        result ? 1 : 0,
                        loginResultListener, sourceType);
            }

            @Override
            public void onVerifyCancel(boolean canReLogin) {

            }

        };
        LoginStateManager.getInstance().addListener(verifyListener);
    }

    public void startOtherLogin(String plat) {
        thirdLoginHelper = new OtherLoginHelper(this, "其他");
        thirdLoginHelper.start(plat);
    }

    /**
     * Only the helper made by startOtherLogin receives activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thirdLoginHelper != null) {
            thirdLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        if (thirdLoginHelper != null) {
            thirdLoginHelper.destroy();
        }

        if (thirdPartyLoginHelper != null) {
            thirdPartyLoginHelper.destroy();
        }
        // Unregisters the verify listener so the shared manager stops calling into this helper
        // after teardown.
        LoginStateManager.getInstance().removeListener(verifyListener);
    }

    public void startThirdPartyLogin(String platform) {
        thirdPartyLoginHelper = new ThirdPartyLoginHelper(this, "其他");
        thirdPartyLoginHelper.start(platform);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public AbsFrameworkFragment getFragment() {
        return fragment;
    }

    public boolean shouldJumpH5() {
        return loginSucCanJumpH5;
    }

    @Override
    public void notifyLoginResult(int type, boolean result) {
        // Same report as the verification path, but the caller picks the type; a true result
        // becomes 1.
        LoginResultReporter.report(webView, 1, type,
                result ? 1 : 0, loginResultListener, sourceType);
    }

}
