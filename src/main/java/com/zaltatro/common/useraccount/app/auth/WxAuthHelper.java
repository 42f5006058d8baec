package com.zaltatro.common.useraccount.app.auth;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zaltatro.android.remix.wxapi.WXEntryActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.wxapi.WeChatAuth;

/**
 * A WeChat sign-in: the auth request goes to the WeChat app (WeChatAuth), its answer comes back
 * through WXEntryActivity ("weixin_login"), the code is exchanged for the token and then for the
 * profile; each step is told to the listener on the main thread. After stop or cancel the answers
 * are dropped.
 */
public class WxAuthHelper implements WXEntryActivity.WxRespCallback {
    private final WxAuthListener listener;
    private final WeChatAuth weChatAuth;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;
    private volatile ThirdPartyUserInfo tokenInfo;

    public WxAuthHelper(WxAuthListener listener) {
        this.listener = listener;
        this.weChatAuth = new WeChatAuth(KGCommonApplication.getContext());
    }

    public void start() {
        stopped = false;
        tokenInfo = null;
        listener.onWxAuthStart();
        if (!weChatAuth.isWxInstalled()) {
            listener.onWxAuthFail(BaseResp.ErrCode.ERR_UNSUPPORT);
            return;
        }
        WXEntryActivity.setRespCallback(this);
        weChatAuth.sendAuthRequest();
    }

    public void stop() {
        stopped = true;
    }

    /** The user gave up waiting: later answers are dropped. */
    public void cancel() {
        stopped = true;
        listener.onWxAuthCancel();
    }

    @Override
    public void onWxResp(BaseResp resp) {
        if (stopped || resp == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onWxAuthCancel();
            listener.onWxLoginCancel();
            return;
        }
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            listener.onWxAuthFail(resp.errCode);
            return;
        }
        final String code = ((SendAuth.Resp) resp).code;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                exchange(code);
            }
        });
    }

    private void exchange(String code) {
        final WeChatAuth.WxAccessToken token = weChatAuth.requestAccessToken(code);
        if (token == null || token.hasError) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onWxAuthError(token);
                }
            });
            return;
        }
        final ThirdPartyUserInfo info = new ThirdPartyUserInfo(token.openId, token.accessToken);
        tokenInfo = info;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onWxAuthComplete(info);
            }
        });
        final WeChatAuth.WxUserInfo profile = weChatAuth.requestUserInfo(token.accessToken, token.openId);
        post(new Runnable() {
            @Override
            public void run() {
                if (profile == null || profile.hasError) {
                    listener.onWxUserInfoError();
                } else {
                    // WeChat's sex: 1 male, 2 female, 0 unknown
                    int gender = profile.sex == 1 ? 1 : profile.sex == 2 ? 0 : -1;
                    info.setProfile(profile.nickname, profile.headImgUrl, gender, "");
                    listener.onWxUserInfoComplete(info);
                }
                listener.onWxLoginEnd();
            }
        });
    }

    /** The user's WeChat openid and token that this authorization got; null before the token came. */
    public ThirdPartyUserInfo getThirdPartyUserInfo() {
        return tokenInfo;
    }

    private void post(final Runnable step) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    step.run();
                }
            }
        });
    }
}
