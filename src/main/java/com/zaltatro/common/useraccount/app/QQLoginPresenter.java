/*
 * Connects a QQ authorization helper to a login view. The constructor builds the helper around the
 * view's activity and registers this presenter as its listener; start, stop, activity results and
 * release are passed on to it. When auth completes, the presenter records the auth and login types
 * in the login manager, saves the token as an account, updates the view and posts statistics
 * tagged with the constructor's source. When user info arrives, avatar URL and phone are written
 * to preferences only if none is stored, the stored phone equals the bound phone, or the view
 * forces a refresh.
 */
package com.zaltatro.common.useraccount.app;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.auth.error.AuthError;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.task.LoginCountReport;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.useraccount.AccountInfo;
import com.zaltatro.common.useraccount.AccountManager;
import com.zaltatro.common.useraccount.app.auth.QQAuthHelper;
import com.zaltatro.common.useraccount.app.auth.QQAuthListener;
import com.zaltatro.common.useraccount.app.bind.LoginManager;
import com.zaltatro.common.useraccount.entity.QQUserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

public class QQLoginPresenter implements QQAuthListener {

  private LoginView loginView;
  private QQAuthHelper qqAuthHelper;
  private String source;

  public QQLoginPresenter(LoginView loginView, String source) {
    this.loginView = loginView;
    this.source = source;
    // The helper gets this presenter as its listener, so each auth callback below reaches the view
    // through this class.
    qqAuthHelper = new QQAuthHelper(this, loginView.getAttachActivity());
  }

  public void startQQLogin() {
    // The start event and the login count report (value 1) are both sent on every call, even when
    // there is no helper to start.
    StatisticsManager.onEvent(new StatisticsEvent(KGCommonApplication.getContext(), 3));
    if (qqAuthHelper != null) {
      qqAuthHelper.start();
    }
    TaskDispatcher.post(new LoginCountReport(KGCommonApplication.getContext(), 1));
  }

  public void stopQQLogin() {
    if (qqAuthHelper != null) {
      qqAuthHelper.stop();
    }
  }

  /**
   * Every result is passed on without filtering by request code; any matching is left to the
   * helper.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (qqAuthHelper != null) {
      qqAuthHelper.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Releases the helper but keeps the field set.
   */
  public void onDestroy() {
    if (qqAuthHelper != null) {
      qqAuthHelper.release();
    }
  }

  @Override
  public void showLoginWait() {
    ToastUtils.show(KGCommonApplication.getContext(), R.string.v8_kg_logining_wait);
  }

  @Override
  public void onQQAuthCancel() {
    loginView.hideLoading();
  }

  @Override
  public void onQQAuthError(String errMsg) {
    if (DebugLog.DEBUG) {
      DebugLog.debug("zhpu_wx", "onQQAuthError");
    }
    loginView.hideLoading();
  }

  @Override
  public void onQQAuthComplete(QQUserInfo userInfo) {
    if (DebugLog.DEBUG) {
      DebugLog.debug("zhpu_wx", "doComplete");
    }
    loginView.showMessage(R.string.v8_kg_logining_wait);
    // The auth type is read back from the helper before the login type is fixed to 1.
    LoginManager.getInstance().setAuthType(qqAuthHelper.getAuthType());
    LoginManager.getInstance()
                .setLoginType(1);
    String openId = userInfo.getOpenId();
    String accessToken = userInfo.getAccessToken();
    long expiresIn = userInfo.getExpiresIn();
    // Expiry is taken as a long from the user info and stored along with the openId and token in
    // the account record.
    AccountInfo accountInfo = new AccountInfo(openId, accessToken, expiresIn);
    AccountManager.saveQQToken(KGCommonApplication.getContext(), accountInfo);

    // The token is saved before this, so a view that reads login state here can see it.
    loginView.refreshLoginState();
    // Argument order is type, access token, openId; the Weibo presenter passes its login token in
    // the second slot.
    loginView.onLoginResult(1, accessToken, openId);
    StatisticsManager
        .onEvent(new StatisticsEvent(KGCommonApplication.getContext(), 8));

    // The success trace carries the source string given at construction as its third variable.
    TaskDispatcher.post(new EasyTraceTask(KGCommonApplication.getContext(),
        StatisticsKeys.QQ_LOGIN_SUCCESS).setAbsSvar3(source));
  }

  // 获取用户头像及用户名返回
  @Override
  public void onQQUserInfoComplete(QQUserInfo userInfo) {
    if (DebugLog.DEBUG) {
      DebugLog.debug("zhpu_wx", "getQQUserInfoComplete");
    }
    // When a stored avatar is kept, this local is replaced by the stored URL, so the debug log
    // shows the URL in effect. Example: stored "a", incoming "b", no forced refresh: "a" stays,
    // the view gets no onAvatarUrl and "a" is logged.
    String imageurl = userInfo.getImageUrl();
    if (!TextUtils.isEmpty(userInfo.getImageUrl())) {
      if (TextUtils.isEmpty(PreferenceManager2.getInstance().getAvatarUrl()) || loginView.isForceRefresh()) {
        PreferenceManager2.getInstance()
                          .saveAvatarUrl("" + UserPrefs.getValidUserId(), imageurl);
        loginView.onAvatarUrl(imageurl);
      } else {
        imageurl = PreferenceManager2.getInstance().getAvatarUrl();
      }
      if (DebugLog.DEBUG) {
        DebugLog.log("ImageUrl", imageurl);
      }
    }
    if (userInfo.getGender() != -1) {
      userInfo.getGender();
    }
    String qqph = userInfo.getPhone();
    if (!TextUtils.isEmpty(qqph)) {
      String phonenumber = userInfo.getPhone();
      // Overwrite rule: no stored phone, stored phone equal to the bound phone, or forced refresh.
      // If any holds, the QQ phone becomes the current phone, the bound phone for the current user
      // id, and the nickname.
      if (TextUtils.isEmpty(PreferenceManager2.getInstance().getPhone())
          || PreferenceManager2.getInstance().getBoundPhone().equals(PreferenceManager2.getInstance().getPhone()) || loginView.isForceRefresh()) {
        PreferenceManager2.getInstance().setPhone(phonenumber);
        PreferenceManager2.getInstance()
                          .saveBoundPhone("" + UserPrefs.getValidUserId(), phonenumber);
        UserPrefs.setNickname(phonenumber);
      }
    }
    // The account type is set on every call, whether or not any preference above changed, and the
    // view then gets the full user info.
    PreferenceManager2.getInstance().setAccountType(1);
    loginView.onQQUserInfo(userInfo);
  }

  @Override
  public void onQQUserInfoError(AuthError error) {
    // The error is only logged; the view is not told and its loading state is left as it is.
    if (DebugLog.DEBUG) {
      DebugLog.debug("zhpu_wx", "getQQUserInfoError");
    }
  }
}
