/*
 * Connects a Weibo authorization helper to a login view and passes its start, stop and
 * activity-result calls through. Auth completion saves the token when it is valid, reports login
 * type 3 to the view with the login token and openId, and posts statistics tagged with the source.
 * The auth result is kept in a field, and the user-info callback reads the nickname from that
 * field, so auth completion has to arrive before user info. Avatar and phone caching use the same
 * conditions as the QQ presenter, but the phone slot receives the nickname.
 */
package com.zaltatro.common.useraccount.app;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.report.task.LoginCountReport;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.useraccount.AccountManager;
import com.zaltatro.common.useraccount.app.auth.WeiboAuthHelper;
import com.zaltatro.common.useraccount.app.auth.WeiboAuthListener;
import com.zaltatro.common.useraccount.entity.WeiboUserInfo;
import com.zaltatro.common.useraccount.utils.AccessTokenHolder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class WeiboLoginPresenter implements WeiboAuthListener {

  private LoginView loginView;
  private WeiboAuthHelper weiboAuthHelper;
  /**
   * Set in onWeiboAuthComplete; onWeiboUserInfoComplete takes the nickname from here rather than
   * from its own argument.
   */
  private WeiboUserInfo userInfo;
  private String source;


  public WeiboLoginPresenter(LoginView loginView, String source) {
    this.loginView = loginView;
    this.source = source;
    weiboAuthHelper = new WeiboAuthHelper(this, loginView.getAttachActivity());
  }

  public void startWeiboAuth() {
    StatisticsManager.onEvent(new StatisticsEvent(KGCommonApplication.getContext(), 3));
    weiboAuthHelper.start();
    TaskDispatcher.post(new LoginCountReport(KGCommonApplication.getContext(), 2));
  }

  public void stopWeiboAuth() {
    weiboAuthHelper.stop();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    weiboAuthHelper.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onWeiboAuthStart() {
    loginView.showMessage(R.string.v8_kg_logining_wait);
  }

  @Override
  public void onWeiboAuthError(WbConnectErrorMessage errorMessage) {
    loginView.hideLoading();
    // Shows the error's toString text with duration 1.
    ToastMaker.makeText(KGCommonApplication.getContext(), errorMessage.toString(), 1)
        .show();
  }

  @Override
  public void onWeiboAuthCancel() {
    loginView.hideLoading();
  }

  @Override
  public void onWeiboAuthComplete(WeiboUserInfo userInfo) {
    this.userInfo = userInfo;
    String openId = userInfo.getOpenId();
    String accessToken = userInfo.getAccessToken();
    String Signature = userInfo.getLoginToken();
    AccessTokenHolder holder = new AccessTokenHolder(openId, accessToken);
    // The token is saved only when the holder reports valid; the view is told of the login and
    // statistics are posted either way.
    if (holder.isValid()) {
      AccountManager.saveWeiboToken(KGCommonApplication.getContext(), holder, Signature);
    }

    // The second argument is the login token, not the access token.
    loginView.onLoginResult(3, Signature, openId);

    loginView.refreshLoginState();
    TaskDispatcher.post(new EasyTraceTask(KGCommonApplication.getContext(),
        StatisticsKeys.WEIBO_LOGIN_SUCCESS).setAbsSvar3(source));
    StatisticsManager
        .onEvent(new StatisticsEvent(KGCommonApplication.getContext(), 9));
  }

  // 获取用户信息
  @Override
  public void onWeiboUserInfoComplete(WeiboUserInfo userInfo) {
    String imageurl = userInfo.getImageUrl();
    // The nickname comes from the stored auth result. Example: with no stored phone it becomes the
    // current phone, the nickname and the bound phone for the current user id.
    String nickName = this.userInfo.getNickname();
    String signature = userInfo.getSignature();
    if (TextUtils.isEmpty(PreferenceManager2.getInstance().getPhone()) || PreferenceManager2.getInstance().getBoundPhone().equals(PreferenceManager2.getInstance().getPhone()) || loginView.isForceRefresh()) {
      PreferenceManager2.getInstance().setPhone(nickName);
      UserPrefs.setNickname(nickName);
      PreferenceManager2.getInstance()
          .saveBoundPhone("" + UserPrefs.getValidUserId(), nickName);
    }
    // The incoming URL is not checked for emptiness here, so with a forced refresh an empty URL
    // replaces the stored one.
    if (TextUtils.isEmpty(PreferenceManager2.getInstance().getAvatarUrl()) || loginView.isForceRefresh()) {
      PreferenceManager2.getInstance().saveAvatarUrl("" + UserPrefs.getValidUserId(), imageurl);
      loginView.onAvatarUrl(imageurl);
    } else {
      imageurl = PreferenceManager2.getInstance().getAvatarUrl();
    }

    // The signature is saved under "user_signature" only when non-empty, so an empty one keeps the
    // previous value.
    if (!TextUtils.isEmpty(signature)) {
      PreferenceManager2.getInstance().saveString("user_signature", signature);
    }

    if (DebugLog.DEBUG) {
      DebugLog.log("ImageUrl", imageurl);
    }
    // Compression is enabled on every completed Weibo user info, before the view is notified.
    UserPrefs.setCompressionEnabled(true);

    loginView.onWeiboUserInfo(userInfo);
  }
}
