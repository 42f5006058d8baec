package com.zaltatro.common.useraccount.api;

import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.useraccount.entity.UserData;

/**
 * What a sign-in screen hands to UserLoginManager.setLoginCallback: it turns the manager's three
 * outcomes into the hooks the screens override. A success reaches onLoadSuccess (with the loading
 * task) and then onLoginSuccess / onSuccess (with the login mode); a refusal keeps the server's
 * errorCode and errorMessage, shows the message on the loading task unless the screen handles it
 * itself, and reaches the failure hooks; a sign-in that got no answer reaches the network hooks.
 */
public abstract class LoginCallback implements UserLoginManager.LoginCallback {
    /** The error code of the last refused sign-in as text; "" when there is none. */
    protected String errorCode = "";
    /** The server's message of the last refused sign-in; "" when there is none. */
    protected String errorMessage = "";
    /** Set when the screen is gone (release): the outcomes that arrive later are dropped. */
    private volatile boolean released;

    @Override
    public void onLoginSuccessMode(UserData userData, int loginMode, LoadInfo loadInfo) {
        if (released) {
            return;
        }
        errorCode = "";
        errorMessage = "";
        onLoadSuccess(userData, loadInfo);
        onLoginSuccess(userData, loginMode);
        onSuccess(userData, loginMode);
    }

    @Override
    public void onAccountLogin(boolean auto, String username, String token, String userId, String newToken,
            LoadInfo loadInfo) {
        // the account is kept by UserLoginManager itself; the screens react to onLoginSuccess
    }

    /**
     * A sign-in answer that another screen got (a second verification hands back its user): a
     * user with an id and a token signed in by password (mode 1), anything else is a refusal.
     */
    public void handleResult(UserData userData, LoadInfo loadInfo) {
        if (userData != null && userData.getUserId() != 0L && userData.getToken() != null
                && userData.getToken().length() > 0) {
            onLoginSuccessMode(userData, 1, loadInfo);
        } else {
            onLoginFailure(userData, loadInfo);
        }
    }

    @Override
    public void onLoginFailure(UserData userData, LoadInfo loadInfo) {
        if (released) {
            return;
        }
        errorCode = userData == null ? "" : String.valueOf(userData.getErrorCode());
        errorMessage = userData == null || userData.getErrorMessage() == null ? "" : userData.getErrorMessage();
        if (shouldIgnoreError()) {
            return;
        }
        if (loadInfo != null && useDefaultHandling() && shouldShowError()) {
            loadInfo.failWithMessage(errorMessage);
        }
        onLoginFailed(userData, loadInfo);
        onLoginFail(userData, loadInfo);
        onFail(userData, loadInfo);
        onLoginError(userData, loadInfo);
        onLoadFailed(loadInfo);
    }

    @Override
    public void onLoginCancelled(LoadInfo loadInfo) {
        if (released) {
            return;
        }
        errorCode = "";
        errorMessage = "";
        onNetworkError(loadInfo);
        onNetError(loadInfo);
        onLoadFailed(loadInfo);
    }

    /** The sign-in succeeded (login mode: 1 password, 2 token, 3 partner platform, 4 phone). */
    public void onLoginSuccess(UserData userData, int loginMode) {
    }

    public void onSuccess(UserData userData, int loginMode) {
    }

    /** The sign-in succeeded; the loading task it ran under is handed on. */
    public void onLoadSuccess(UserData userData, LoadInfo loadInfo) {
    }

    /** The server refused the sign-in. */
    public void onLoginFailed(UserData userData, LoadInfo loadInfo) {
    }

    /** The screen found the signed-in account unusable: handled as a refusal without a loading task. */
    public void onLoginFailed(UserData userData) {
        onLoginFailure(userData, null);
    }

    public void onLoginFail(UserData userData, LoadInfo loadInfo) {
    }

    public void onFail(UserData userData, LoadInfo loadInfo) {
    }

    public void onLoginError(UserData userData, LoadInfo loadInfo) {
    }

    /** The sign-in did not succeed, refused or unanswered. */
    public void onLoadFailed(LoadInfo loadInfo) {
    }

    /** The sign-in got no answer (no network, no data). */
    public void onNetworkError(LoadInfo loadInfo) {
    }

    public void onNetError(LoadInfo loadInfo) {
    }

    /** A refusal reaches none of the failure hooks. */
    public boolean shouldIgnoreError() {
        return false;
    }

    /** The refusal's message is shown on the loading task (with shouldShowError). */
    public boolean useDefaultHandling() {
        return true;
    }

    public boolean shouldShowError() {
        return true;
    }

    /** A partner sign-in that needs an account bound may bind it by itself; a caller that binds on its own answers false. */
    public boolean isAutoBindEnabled() {
        return true;
    }

    /** The screen shows a progress dialog while the sign-in runs. */
    public boolean needProgressDialog() {
        return true;
    }

    /** The screen closes itself once signed in. */
    public boolean needAutoFinish() {
        return true;
    }

    /** The screen that made this callback is gone: later outcomes reach none of its hooks. */
    public void release() {
        released = true;
    }
}
