/*
 * Runs a third-party login started from Flutter through a QQLoginPresenter or WxLoginPresenter,
 * and answers the pending MethodChannel result with a JSON string holding either user data or an
 * error code and message. The constructor builds three pieces in a fixed order: the login
 * callback, the LoginView handed to the presenters, and the UserLoginManager that receives that
 * callback. startLogin or startPhoneLogin records a start time and launches a presenter, and the
 * LoginView's completeInfo passes the token and openid to the manager, whose callback reports
 * success or failure. On success, private user info is fetched on an IO thread and sent to Flutter
 * from the main thread. Manager events update shared fields such as mLoginType and
 * isFirstThirdLogin, which the view and onActivityResult read.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.channel.handler.AccountHandler;
import com.zaltatro.android.app.remixflutter.bridge2.MusicProtoConverter;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.ThirdBindAccountPresenter;
import com.zaltatro.common.useraccount.api.LoginCallback;
import com.zaltatro.common.useraccount.api.UserInfoLoader2;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.useraccount.api.UserUpdateProtocol;
import com.zaltatro.common.useraccount.app.LoginView;
import com.zaltatro.common.useraccount.app.QQLoginPresenter;
import com.zaltatro.common.useraccount.app.WxLoginPresenter;
import com.zaltatro.common.useraccount.entity.QQUserInfo;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Flutter 端发起的三方登录，登录结果通过 MethodChannel 回传。
 */
public class ThirdLoginHandler extends FlutterPageBase {
  /**
   * Pending Flutter reply; each login outcome is delivered through it as a JSON string built by
   * MusicProtoConverter.
   */
  private MethodChannel.Result result;
  private MethodCall methodCall;

  /**
   * Passed to each presenter created by startLogin and startPhoneLogin.
   */
  private LoginView mLiLoginView;
  private UserLoginManager mAccountLogin;
  private UserLoginManager.LoginCallback mThirdLoginListener;
  /**
   * Taken from elapsedRealtime when a login starts and passed, with the end time, to
   * loginThirdParty; both values come from the same monotonic clock.
   */
  private long mLoginStartTime;
  /**
   * 0 before any login, 1 for the QQ presenter and 36 for the Wx presenter;
   * onThirdPartyBindRequired overwrites it with the manager's loginType.
   */
  private int mLoginType = 0;
  /**
   * Only ever set to true, in onLoginCompleted when registerState is 1, and read by
   * LoginView.isFirstLogin.
   */
  private boolean isFirstThirdLogin = false;
  private QQLoginPresenter mQQLoginPresenter;
  private WxLoginPresenter wxLogin;
  /**
   * Together with mThirdBindEntity and userData, stored by onThirdPartyBindRequired; it takes that
   * callback's isComplete flag.
   */
  private boolean isNeedBindPhone;
  private ThirdBindAccountPresenter.SimpleThirdEntity mThirdBindEntity;
  private UserData userData;

  public ThirdLoginHandler(
      FlutterContainerFragment fragment, MethodCall call, MethodChannel.Result result) {
    super(fragment);
    this.result = result;
    this.methodCall = call;

    // Order matters: initAccountLogin registers mThirdLoginListener with the manager, so the
    // listener must already exist, and mAccountLogin is only used later, from the LoginView's
    // completeInfo.
    initThirdLoginListener();
    initLoginCallback();
    initAccountLogin();
  }

  private void initThirdLoginListener() {
    mThirdLoginListener = new LoginCallback() {
      @Override
      public void onNetworkError(com.zaltatro.common.loadinfo.LoadInfo loadInfo) {
        super.onNetworkError(loadInfo);

        // Posted to the main handler so the progress dismissal, toast and reply run on the UI
        // thread.
        getMainHandler().post(this::showNetworkError);
      }

      private void showNetworkError() {
        dismissProgress();
        ToastUtils.showError(getContext(), "网络错误");
        // The code "0" marks a network failure for Flutter, wrapped by buildErrorMap together with
        // the message.
        result.success(MusicProtoConverter.toJsonString(MusicProtoConverter.buildErrorMap("0", "网络错误")));
      }

      @Override
      public void onLoginFailed(UserData userData, LoadInfo info) {
        if (DebugLog.isDebug()) {
          DebugLog.log("ThirdLoginDelegate", "onFailExtra");
        }
        getMainHandler().post(this::hideProgress);
        // With a null or empty errorCode nothing is sent to Flutter here. Example: "20021" sends
        // the error map ("20021", 验证码错误), while "34175" or any unlisted code keeps 登录失败.
        if (errorCode != null && !"".equals(errorCode)) {
          String failMsg = "登录失败";
          if ("20020".equals(errorCode)) {
            failMsg = "验证码失效";
          } else if ("20021".equals(errorCode)) {
            failMsg = "验证码错误";
          } else if ("34175".equals(errorCode)) {
            // 其余错误码都使用通用的失败提示
          } else if ("34182".equals(errorCode)) {
            failMsg = "登录失败";
          }
          result.success(MusicProtoConverter.toJsonString(MusicProtoConverter.buildErrorMap(
              errorCode, failMsg
          )));
        }
        if (info != null) {
          // Finishes the LoadInfo with no follow-up runnable.
          info.completeWith((Runnable)null);
        }
      }

      private void hideProgress() {
        dismissProgress();
      }

      @Override
      public void onLoginSuccess(UserData userData, int i) {
        super.onLoginSuccess(userData, i);
        if (DebugLog.isDebug()) {
          DebugLog.log("ThirdLoginDelegate", "onSuccessExtra");
        }
        // Success needs a non-zero user id plus a non-empty user name and token. Anything else
        // falls through to onNetworkError(null), which shows the network error toast.
        if (userData != null && userData.getUserId() != 0 && !TextUtils.isEmpty(userData.getUserName()) && !TextUtils.isEmpty(userData.getToken())) {
          // Broadcasts the finish_login action with result_login set to true.
          com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.finish_login").putExtra("result_login", true));
          // Cloud playlists are refreshed with no-op callbacks, so the Flutter reply does not wait
          // for the sync.
          CloudPlaylistHelper.refreshPlaylists(new CloudPlaylistHelper.CloudPlaylistSync() {
            @Override
            public void onSyncStart() {
            }

            @Override
            public void onSyncFinish(boolean success, String message) {
            }

            @Override
            public void onSyncError() {
            }
          }, false, true);

          ToastUtils.showResult(KGApplication.getContext(), true, "登录成功");


          // The emitted 0 is ignored by loadPrivateInfo; the chain moves the blocking info request
          // onto the IO scheduler and delivers the outcome on the main thread.
          rx.Observable.just(0)
              .map(this::loadPrivateInfo)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                  onSuccess((UserPrivateInfoResultInfo) o);
                }

                // userData here is the onLoginSuccess parameter, not the handler's field. Example:
                // user id 12345 with registerState 1 gives userId "12345" and isRegister true; any
                // other state gives false.
                public void onSuccess(UserPrivateInfoResultInfo privateInfo) {
                  HashMap<String, Object> data = new HashMap<>();
                  data.put("userId", String.valueOf(userData.getUserId()));
                  data.put("nickName", String.valueOf(userData.getNickname()));
                  data.put("isRegister", userData.getRegisterState() == 1);
                  data.put("desc", privateInfo.getDesc());
                  data.put("icon", UserPrefs.getBoundPhone());
                  data.put("sex", privateInfo.getSex());
                  data.put("birthday", privateInfo.getBirthday());
                  result.success(MusicProtoConverter.toJsonString(MusicProtoConverter.buildDataMap(data)));
                }
              }, new Action1<Throwable>() {
                @Override
                public void call(Throwable o) {
                  onError(o);
                }

                public void onError(Throwable e) {
                  // If the info request throws, Flutter gets the map from
                  // AccountHandler.getUserInfoMap, with the new login's id, nickname and register
                  // flag written over it.
                  HashMap<String, Object> data = AccountHandler.getUserInfoMap();
                  data.put("userId", String.valueOf(userData.getUserId()));
                  data.put("nickName", String.valueOf(userData.getNickname()));
                  data.put("isRegister", userData.getRegisterState() == 1);
                  result.success(MusicProtoConverter.toJsonString(MusicProtoConverter.buildDataMap(data)));
                }
              });

          return;
        }
        // Reached when the success data fails the check above, so Flutter receives the code "0"
        // network error.
        onNetworkError(null);
      }

      // Ignores its argument and loads info for LoginAccount.current(). A valid response has its
      // desc, nickname, birthday and sex cached in PreferenceManager2 before it is returned; a
      // null or invalid response returns null.
      private UserPrivateInfoResultInfo loadPrivateInfo(Integer firstLogin) {
        com.zaltatro.common.userinfo.entity.LoginAccount account = com.zaltatro.common.userinfo.entity.LoginAccount.current();
        UserInfoLoader2 infoLoader = new UserInfoLoader2();
        UserPrivateInfoResultInfo resultInfo = infoLoader.loadUserInfo(getContext(), account.userId, account.token);
        if (resultInfo != null && resultInfo.isValid()) {
          PreferenceManager2.getInstance().saveUserInfo(resultInfo.getDesc(), resultInfo.getNickName());
          PreferenceManager2.getInstance().setBirthday(resultInfo.getBirthday());
          PreferenceManager2.getInstance().setSex(resultInfo.getSex());
          return resultInfo;
        }
        return null;
      }

      @Override
      public boolean isAutoBindEnabled() {
        return false;
      }

    };
  }

  private void initLoginCallback() {
    // View callbacks used by the presenters; the progress callback reloads the fragment, since
    // this handler's showProgress is empty.
    mLiLoginView = new LoginView() {
      @Override
      public void showProgressDialog(int loginType) {
        DebugLog.log("ThirdLoginDelegate", "showKGProgressDialog");
        reloadFragment();
      }

      @Override
      public void dismissProgressDialog() {
        DebugLog.log("ThirdLoginDelegate", "dismissKGProgressDialog");
        dismissProgress();
      }

      @Override
      public void completeInfo(int type, String token, String openid) {
        DebugLog.log("ThirdLoginDelegate", "completeInfoActivity");
        // The end time pairs with mLoginStartTime; if no start method ran, the start time is still
        // 0.
        long mEndTime = SystemClock.elapsedRealtime();
        mAccountLogin.loginThirdParty(false,
            token,
            type,
            openid,
            KGCommonApplication.getContext(),
            mLoginStartTime,
            mEndTime
        );
      }

      @Override
      public boolean isFirstLogin() {
        DebugLog.log("ThirdLoginDelegate", "isFirstThirdLogin");
        return isFirstThirdLogin;
      }

      @Override
      public void loadHeadImage(String iconUrl) {
        DebugLog.log("ThirdLoginDelegate", "headImageLoad" + iconUrl);
        // The stat is recorded only while no valid user is stored; the image upload runs in either
        // case.
        if (!UserPrefs.hasValidUser()) {
          CommonStats.getInstance().record(147, iconUrl);
        }
        ImageUploadHelper.updateUserImage(getContext(), iconUrl, true);
      }

      @Override
      public void updateOpenInfo(Object openInfo) {
        DebugLog.log("ThirdLoginDelegate", "updateOpenInfo");
        Subscription mUpdateOpenInfoSubscription =
            rx.Observable.just(openInfo)
                .map(obj -> {
                  // Defaults are an empty nickname and gender 1; an openInfo of any other type
                  // keeps them.
                  String nick = "";
                  int gender = 1;
                  if (obj instanceof QQUserInfo) {
                    nick = ((QQUserInfo) obj).getNickname();
                    gender = ((QQUserInfo) obj).getGender();
                  } else if (obj instanceof ThirdPartyUserInfo) {
                    nick = ((ThirdPartyUserInfo) obj).getNickname();
                    gender = ((ThirdPartyUserInfo) obj).getGender();
                  }
                  // With no valid user, the mapping returns 1 and sends no update.
                  if (!UserPrefs.hasValidUser()) {
                    return 1;
                  }
                  UserUpdateProtocol userInfoModifyProtocol = new UserUpdateProtocol();
                  UpdateUserInfo updateUserInfo = new UpdateUserInfo();
                  // An empty nickname is left unset; gender is always sent.
                  if (!TextUtils.isEmpty(nick)) {
                    updateUserInfo.setNickname(nick);
                  }
                  updateUserInfo.setGender(String.valueOf(gender));
                  // Sex is saved locally before the request, so it stays saved even if the update
                  // fails.
                  PreferenceManager2.getInstance().setSex(gender);

                  // Only a response code of 1 posts UserAccountEntity(2, nick) on EventBus; any
                  // other code is just logged.
                  if (userInfoModifyProtocol.modifyUserInfo(String.valueOf(UserPrefs.getUserId()), updateUserInfo).code != 1) {
                    if (DebugLog.enabled) DebugLog.print("login_by_openlat", "UserInfoModifyProtocol--failded" + nick);
                  } else {
                    if (DebugLog.enabled) DebugLog.print("login_by_openlat", "UserInfoModifyProtocol--success" + nick);
                    EventBus.getDefault().post(new UserAccountEntity(2, nick));
                  }
                  return 0;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        // The subscription is tracked in requestManager.
        requestManager.add(mUpdateOpenInfoSubscription);
      }

      @Override
      public FragmentActivity getAttachActivity() {
        DebugLog.log("ThirdLoginDelegate", "getAttachActivity");
        // Null when the handler has no fragment.
        return getFragment() != null ? getFragment().getActivity() : null;
      }

      @Override
      public void dealFromFlexoWeb() {
        DebugLog.log("ThirdLoginDelegate", "dealFromFlexoWeb");
      }
    };
  }

  private void initAccountLogin() {
    // The manager gets a fixed label, the callback built above and forced login.
    mAccountLogin = new UserLoginManager("手动登录");
    mAccountLogin.setLoginCallback(mThirdLoginListener);
    mAccountLogin.setForceLogin(true);
    mAccountLogin.setListener(new UserLoginManager.LoginListener() {
      @Override
      public void onThirdPartyBindRequired(UserData userData, int loginType, ThirdBindAccountPresenter.SimpleThirdEntity entity, boolean isComplete) {
        if (DebugLog.isDebug()) {
          DebugLog.log("ThirdLoginDelegate", "onAccountNotRegistered");
        }
        mLoginType = loginType;
        ThirdLoginHandler.this.userData = userData;
        mThirdBindEntity = entity;
        isNeedBindPhone = isComplete;
        switch (loginType) {
          case 1:
            UserPrefs.setCompressionEnabled(true);
            if (mQQLoginPresenter != null) {
              mQQLoginPresenter.stopQQLogin();
            }
            break;
          case 36:
            if (wxLogin != null) {
              wxLogin.stopWxAuth();
            }
            break;
          default:
            break;
        }
      }

      @Override
      public void onLoginCompleted(UserData userData, int dataSource) {
        if (DebugLog.isDebug()) {
          DebugLog.log("ThirdLoginDelegate", "onUpdateUserInfo");
        }
        // isFirstThirdLogin is never reset, so once a registration is seen it stays true for this
        // handler.
        if (userData.getRegisterState() == 1) {
          isFirstThirdLogin = true;
        }
      }
    });
  }

  /**
   * Starts the QQ presenter as type 1; its activity results arrive through onActivityResult.
   */
  public void startLogin() {
    mLoginStartTime = SystemClock.elapsedRealtime();
    mLoginType = 1;
    mQQLoginPresenter = new QQLoginPresenter(mLiLoginView, "Mixes");
    mQQLoginPresenter.startQQLogin();
  }

  /**
   * Starts the Wx presenter's auth as type 36; onActivityResult does not forward results for this
   * type.
   */
  public void startPhoneLogin() {
    mLoginStartTime = SystemClock.elapsedRealtime();
    mLoginType = 36;
    wxLogin = new WxLoginPresenter(mLiLoginView, "Mixes");
    wxLogin.startWxAuth();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Activity results are forwarded only for type 1; for 0 or 36 they are dropped.
    if (mLoginType == 1) {
      if (mQQLoginPresenter != null) {
        mQQLoginPresenter.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * This and the remaining lifecycle and progress overrides do nothing here.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {}

  @Override
  public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {}

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {}

  @Override
  public void onShow() {}

  @Override
  public void onHide() {}

  @Override
  public void onAttach(Activity activity) {}

  @Override
  public void onRestoreState(Bundle bundle) {}

  @Override
  public void showProgress() {}

  @Override
  public void onStart() {}

  @Override
  public void onStop() {}
}
