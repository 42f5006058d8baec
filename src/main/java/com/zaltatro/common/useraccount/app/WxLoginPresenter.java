/*
 * Connects a WeChat authorization helper to a login view; unlike the other presenters, its helper
 * is built without an activity. On auth start the presenter sets login type 36, registers the
 * helper with the login manager and clears its cancel flag, which a later auth cancel sets and
 * isAuthCancelled reports. A completion is reported to the view only when it has a non-empty
 * openId. User info updates the cached avatar, phone and nickname, sets account type 36 and is
 * handed to the login manager before the view sees it.
 */
package com.zaltatro.common.useraccount.app;

import android.text.TextUtils;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.useraccount.app.auth.WxAuthHelper;
import com.zaltatro.common.useraccount.app.auth.WxAuthListener;
import com.zaltatro.common.useraccount.app.bind.LoginManager;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.wxapi.WeChatAuth;

public class WxLoginPresenter implements WxAuthListener {

  private LoginView loginView;
  private WxAuthHelper wxAuthHelper;
  private String source;
  /**
   * Cleared in onWxAuthStart and set in onWxAuthCancel, so it reads true only after a cancel that
   * follows the latest start.
   */
  private boolean authCancelled;


  public WxLoginPresenter(LoginView loginView, String source) {
    this.loginView = loginView;
    this.source = source;
    wxAuthHelper = new WxAuthHelper(this);
  }

  public void startWxAuth() {
    if (wxAuthHelper != null) {
      wxAuthHelper.start();
    }
  }

  public void stopWxAuth() {
    wxAuthHelper.stop();
  }

  public boolean isAuthCancelled() {
    return authCancelled;
  }

  public void cancelWxAuth() {
    wxAuthHelper.cancel();
  }

  @Override
  public void onWxAuthError(WeChatAuth.WxAccessToken wxAccessToken) {
    loginView.hideLoading();
    // A null token, or one without the error flag, only hides loading; the failure toast needs
    // both a token and its error flag.
    if (wxAccessToken != null && wxAccessToken.hasError) {
      ToastUtils.show(KGCommonApplication.getContext(), "微信登录失败");
    }
  }

  @Override
  public void onWxAuthComplete(ThirdPartyUserInfo userInfo) {
    // A completion with no user info or an empty openId is ignored: no login result, no trace, and
    // loading stays shown.
    if (userInfo != null && !TextUtils.isEmpty(userInfo.getOpenId())) {
      loginView.onLoginResult(36, userInfo.getAccessToken(), userInfo.getOpenId());
      TaskDispatcher.post(new EasyTraceTask(KGCommonApplication.getContext(),
          StatisticsKeys.WX_LOGIN_SUCCESS).setAbsSvar3(source));
    }
  }

  @Override
  public void onWxAuthCancel() {
    // Only the flag changes here; unlike onWxLoginCancel, loading is not hidden.
    authCancelled = true;
  }

  @Override
  public void onWxAuthFail(int err) {
    loginView.hideLoading();
  }

  @Override
  public void onWxLoginCancel() {
    loginView.hideLoading();
  }

  @Override
  public void onWxAuthStart() {
    loginView.showMessage(R.string.v8_kg_logining_wait);
    // The same value 36 is passed to onLoginResult and setAccountType, so all three stay in step.
    LoginManager.getInstance().setLoginType(36);
    // Registering the helper here gives the login manager the active helper for the attempt that
    // has just started.
    LoginManager.getInstance().setWxAuthHelper(wxAuthHelper);
    authCancelled = false;
  }

  @Override
  public void onWxLoginEnd() {
  }

  @Override
  public void onWxUserInfoComplete(ThirdPartyUserInfo userInfo) {
    // Compression is enabled first, before any preference is written.
    UserPrefs.setCompressionEnabled(true);
    String imageurl = userInfo.getImageUrl();
    String wxph = userInfo.getPhone();
    String nickname = userInfo.getNickname();
    // Same avatar rule as the other presenters: write and notify only when none is stored or a
    // refresh is forced, otherwise keep and use the stored URL.
    if (TextUtils.isEmpty(PreferenceManager2.getInstance().getAvatarUrl())
        || loginView.isForceRefresh()) {
      PreferenceManager2.getInstance()
          .saveAvatarUrl("" + UserPrefs.getValidUserId(), imageurl);
      loginView.onAvatarUrl(imageurl);
    } else {
      imageurl = PreferenceManager2.getInstance().getAvatarUrl();
    }
    String phonenumber = wxph;
    // Same overwrite rule as QQ, but the WeChat phone is not checked. An empty value is still
    // written; the nickname comes from the WeChat user info.
    if (TextUtils.isEmpty(PreferenceManager2.getInstance().getPhone())
        || PreferenceManager2.getInstance().getBoundPhone().equals(PreferenceManager2.getInstance().getPhone()) || loginView.isForceRefresh()) {
      PreferenceManager2.getInstance().setPhone(phonenumber);
      PreferenceManager2.getInstance()
          .saveBoundPhone("" + UserPrefs.getValidUserId(), phonenumber);
      UserPrefs.setNickname(nickname);
    }
    PreferenceManager2.getInstance().setAccountType(36);
    // The login manager receives the user info after the preferences are written and before the
    // view is called.
    LoginManager.getInstance().setThirdPartyUserInfo(userInfo);
    loginView.onWxUserInfo(userInfo);
  }

  @Override
  public void onWxUserInfoError() {
    // Only a toast is shown; loading is not hidden and nothing is passed to the view.
    ToastUtils.show( KGCommonApplication.getContext(), "获取用户信息失败");
  }
}
