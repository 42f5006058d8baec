/*
 * Loads a Fanxing user's profile in two parts, login info and ext info, through two loaders whose
 * responses may arrive in either order, and merges them into the FxUserInfoEntity held by
 * UserEnvironment. A part that arrives while its partner is still expected is parked in a pending
 * field and applied together with it. Each merge posts a LoginUserInfoEvent whose number tells the
 * path: 1 for both parts, 2 for login info alone, 3 for ext info added later. Each request
 * captures its id, and responses whose id no longer matches userId are dropped, so clear() cuts
 * off work for a logged-out user.
 */
package com.zaltatro.fanxing.base.global;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.FxUserInfoEntity;
import com.zaltatro.fanxing.base.entity.ExtUserInfo;
import com.zaltatro.fanxing.base.entity.LoginUserInfo;
import com.zaltatro.fanxing.pro.imp.ExtInfoLoader;
import com.zaltatro.fanxing.pro.imp.LoginInfoLoader;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.pro.net.ResponseListener;

import de.greenrobot.event.EventBus;

/**
 * 用户信息
 */
public class UserInfoSyncManager {

    private static volatile UserInfoSyncManager instance;
    /**
     * Fanxing id being synced; 0 means none. loadUserInfo fills it from GlobalUser only while it
     * is 0, so switching accounts needs clear() or setUserId first.
     */
    private long userId;

    private LoginInfoLoader loginInfoLoader;
    private ExtInfoLoader extInfoLoader;

    /**
     * True while a login-info request is in flight; loadUserInfo does nothing while it is set.
     */
    private boolean loginRequestPending;
    /**
     * Number of ext-info requests in flight, raised when sent and lowered on success or failure.
     */
    private int extRequestCount;
    /**
     * Set once login info succeeds in the current round; a lone ext response is applied only after
     * that.
     */
    private boolean loginInfoLoaded;
    /**
     * Round-wide mode: when set, login info that arrives while ext info is in flight is held back
     * so both parts are applied together.
     */
    private boolean forceRefresh;
    private LoginUserInfo pendingLoginInfo;
    private ExtUserInfo pendingExtInfo;

    public static UserInfoSyncManager getInstance() {
        // Double-checked locking on the volatile field; the loaders are built once from the
        // application context.
        if(instance == null) {
            synchronized (UserInfoSyncManager.class) {
                if(instance == null) {
                    instance = new UserInfoSyncManager();
                }
            }
        }
        return instance;
    }

    private UserInfoSyncManager(){
        loginInfoLoader = new LoginInfoLoader(KGCommonApplication.getContext());
        extInfoLoader = new ExtInfoLoader(KGCommonApplication.getContext());
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * 清空信息
     */
    public void clear() {
        userId = 0;
        clearPendingInfo();
    }

    public void refresh() {
        loadUserInfo(false);
    }

    /**
     * 获取信息
     *
     * @param forceRefresh 是否强制刷新
     */
    public void loadUserInfo(boolean forceRefresh) {
        if (loginRequestPending) {
            return;
        }

        // Parts parked by an earlier round are dropped before the new round starts.
        clearPendingInfo();
        this.forceRefresh = forceRefresh;
        loginInfoLoaded = false;

        if (userId == 0 && GlobalUser.getFanxingUserId() > 0) {
            userId = GlobalUser.getFanxingUserId();
        }

        // Both requests pass false, so an ext request still in flight is not duplicated and its
        // response serves this round.
        requestLoginInfo(false, null);
        requestExtInfo(userId, false);
    }

    private void requestLoginInfo(boolean forceRefresh, final LoginCallback callback) {
        if (userId <= 0) {
            return;
        }
        if (loginRequestPending && !forceRefresh) {
            return;
        }
        loginRequestPending = true;
        final long id = userId;
        loginInfoLoader.load(id, new ResponseListener<LoginUserInfo>() {
            @Override
            public void success(LoginUserInfo object) {
                onLoginInfo(object);
            }

            public void onLoginInfo(LoginUserInfo loginUserInfo) {
                loginRequestPending = false;
                // The user changed or was cleared while loading, so the result is discarded and
                // reported to the callback as a failure.
                if (id != userId) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    return;
                }
                if (loginUserInfo != null) {
                    loginInfoLoaded = true;

                    // Example: with forceRefresh set, login info arrives while ext is still
                    // pending, so it is parked here and the ext handler applies both with event 1.
                    if (UserInfoSyncManager.this.forceRefresh && extRequestCount > 0) {
                        pendingLoginInfo = loginUserInfo;
                        return;
                    }

                    FxUserInfoEntity entity = GlobalUser.getUserInfo();
                    // An existing non-empty profile is updated in place; otherwise a new entity is
                    // created and stored in UserEnvironment.
                    if(entity != null && !entity.isEmpty()) {
                        entity.setUserInfo(loginUserInfo);
                    } else {
                        entity = new FxUserInfoEntity(loginUserInfo);
                        com.zaltatro.common.environment.UserEnvironment.setFxUserInfo(entity);
                    }
                    // Ext info that arrived while this request was pending is merged now with
                    // event 1; otherwise event 2.
                    if (pendingExtInfo != null) {
                        entity.setExtInfo(pendingExtInfo);
                        pendingExtInfo = null;
                        postLoginEvent(1);
                    } else {
                        postLoginEvent(2);
                    }

                }

                if (callback != null) {
                    callback.onResult(loginUserInfo != null, loginUserInfo);
                }
            }

            @Override
            public void fail(int i, String s, ErrorType errorType) {
                loginRequestPending = false;
                // Failures post an event with from 0, the error code and the error type text.
                postLoginFailEvent(0, i, HttpRequest.getErrorType(errorType));
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        });
    }

    private void requestExtInfo(final long id, boolean forceRefresh) {
        if (id <= 0) {
            return;
        }
        if (extRequestCount > 0 && !forceRefresh) {
            return;
        }
        extRequestCount++;

        extInfoLoader.load(id, new ResponseListener<ExtUserInfo>() {
            @Override
            public void success(ExtUserInfo object) {
                onExtInfo(object);
            }

            public void onExtInfo(ExtUserInfo extUserInfo) {
                // Lowered before any check, so null or stale responses still free the slot.
                extRequestCount--;
                if (extUserInfo == null || id != userId) {
                    return;
                }
                if (UserInfoSyncManager.this.forceRefresh && pendingLoginInfo != null) {
                    FxUserInfoEntity entity =  GlobalUser.getUserInfo();
                    if(entity != null && !entity.isEmpty()) {
                        entity.setUserInfo(pendingLoginInfo);
                    } else {
                        entity = new FxUserInfoEntity(pendingLoginInfo);
                        com.zaltatro.common.environment.UserEnvironment.setFxUserInfo(entity);
                    }
                    entity.setExtInfo(extUserInfo);
                    pendingLoginInfo = null;

                    postLoginEvent(1);
                    return;
                }
                // Login info is still loading: park ext info so the login handler merges it.
                if (loginRequestPending) {
                    pendingExtInfo = extUserInfo;
                    return;
                }
                // Login info failed or has not been applied in this round, so ext info is dropped.
                if(!loginInfoLoaded) return;

                FxUserInfoEntity entity =  GlobalUser.getUserInfo();
                if(entity == null) return;

                entity.setExtInfo(extUserInfo);
                postLoginEvent(3);
            }

            @Override
            public void fail(int i, String s, ErrorType errorType) {
                extRequestCount--;
            }
        });
    }

    /**
     * 登录成功异步获取并发消息
     *
     * @param from
     */
    private void postLoginEvent(int from) {
        EventBus.getDefault().post(new LoginUserInfoEvent(from));
    }

    private void postLoginFailEvent(int from, int code, String message) {
        EventBus.getDefault().post(new LoginUserInfoEvent(from, code, message));
    }

    private void clearPendingInfo() {
        pendingLoginInfo = null;
        pendingExtInfo = null;
    }

    public interface LoginCallback{
        void onResult(boolean success, LoginUserInfo loginUserInfo);
    }
}
