package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.flexoweb.FlexoWebEvent;
import com.zaltatro.common.useraccount.api.LoginCallback;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.useraccount.entity.ActivityResultListener;
import com.zaltatro.common.useraccount.entity.QQUserInfo;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.useraccount.entity.WeiboUserInfo;
import com.zaltatro.common.utils.ToastUtils;

/**
 * The row of partner sign-in buttons (QQ, WeChat, Weibo) under an account screen's own form. A
 * button starts that platform's presenter; the token that the platform hands back signs in
 * through UserLoginManager, whose outcome reaches the screen's LoginCallback. The partner that is
 * signing in (its platform id: 1 QQ, 3 Weibo, 36 WeChat) is kept across the screen's recreation.
 */
public class ThirdLoginView extends LinearLayout implements LoginView {

    /** One partner platform: its sign-in id and its button's label. */
    public static final class Platform {
        final int partnerId;
        final int labelRes;

        Platform(int partnerId, int labelRes) {
            this.partnerId = partnerId;
            this.labelRes = labelRes;
        }
    }

    public static final Platform QQ = new Platform(1, R.string.third_login_qq);
    public static final Platform WECHAT = new Platform(36, R.string.third_login_wechat);
    public static final Platform WEIBO = new Platform(3, R.string.third_login_weibo);

    private final Fragment fragment;
    private final LoginCallback loginCallback;
    private final String title;
    private final String loginSourceType;
    private Platform[] platforms;

    private QQLoginPresenter qqPresenter;
    private WxLoginPresenter wxPresenter;
    private WeiboLoginPresenter weiboPresenter;
    private UserLoginManager loginManager;

    private int partnerid;
    private int loginPage;
    private String source = "";
    private boolean fromGuide;
    private boolean fromVipFragment;
    private boolean fromLocalAccount;
    private boolean fromFlexoWeb;
    private FlexoWebEvent flexoWebEvent;
    private String quickLoginFromWebType;

    private final ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (qqPresenter != null) {
                qqPresenter.onActivityResult(requestCode, resultCode, data);
            }
            if (weiboPresenter != null) {
                weiboPresenter.onActivityResult(requestCode, resultCode, data);
            }
        }
    };

    public ThirdLoginView(Fragment fragment, LoginCallback loginCallback, String title, String loginSourceType) {
        this(fragment, loginCallback, title, loginSourceType, QQ, WECHAT, WEIBO);
    }

    public ThirdLoginView(Fragment fragment, LoginCallback loginCallback, String title, String loginSourceType,
            Platform... platforms) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.loginCallback = loginCallback;
        this.title = title;
        this.loginSourceType = loginSourceType;
        this.platforms = platforms;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /** Builds the title and one button a platform; built again after setEntries. */
    public void init() {
        removeAllViews();
        Context context = getContext();
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            addView(titleView);
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        for (final Platform platform : platforms) {
            TextView button = new TextView(context);
            button.setText(platform.labelRes);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(0xFFFFFFFF);
            button.setBackgroundResource(R.drawable.third_login_button_bg);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    fromLocalAccount = false;
                    startLogin(platform.partnerId);
                }
            });
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEntries(Platform... platforms) {
        this.platforms = platforms;
    }

    private void startLogin(int partnerId) {
        partnerid = partnerId;
        if (partnerId == QQ.partnerId) {
            loginWithQQ();
        } else if (partnerId == WECHAT.partnerId) {
            loginWithWeChat();
        } else if (partnerId == WEIBO.partnerId) {
            loginWithWeibo();
        }
    }

    public void loginWithQQ() {
        partnerid = QQ.partnerId;
        if (qqPresenter == null) {
            qqPresenter = new QQLoginPresenter(this, source);
        }
        qqPresenter.startQQLogin();
    }

    public void loginWithWeChat() {
        partnerid = WECHAT.partnerId;
        if (wxPresenter == null) {
            wxPresenter = new WxLoginPresenter(this, source);
        }
        wxPresenter.startWxAuth();
    }

    public void loginWithWeibo() {
        partnerid = WEIBO.partnerId;
        if (weiboPresenter == null) {
            weiboPresenter = new WeiboLoginPresenter(this, source);
        }
        weiboPresenter.startWeiboAuth();
    }

    /**
     * A web page asked for a partner sign-in: its type is the platform's id as text (1 QQ, 36
     * WeChat, 3 Weibo); that sign-in starts at once. Other values start nothing.
     */
    public void setQuickLoginFromWebType(String type) {
        quickLoginFromWebType = type;
        if (TextUtils.isEmpty(type)) {
            return;
        }
        try {
            startLogin(Integer.parseInt(type.trim()));
        } catch (NumberFormatException e) {
            // not a platform id: nothing to start
        }
    }

    public String getQuickLoginFromWebType() {
        return quickLoginFromWebType;
    }

    public void handleQuickLoginType(String type) {
        setQuickLoginFromWebType(type);
    }

    /** The partner sign-in that is under way when the page comes back: its state is shown again. */
    public void onResume() {
        if (wxPresenter != null && wxPresenter.isAuthCancelled()) {
            hideLoading();
        }
    }

    public ActivityResultListener getOnActivityResult() {
        return activityResultListener;
    }

    public int getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(int partnerid) {
        this.partnerid = partnerid;
    }

    /** Which form of the screen shows the row (0 password, 1 quick, 2 SMS). */
    public void setLoginPage(int loginPage) {
        this.loginPage = loginPage;
    }

    public int getLoginPage() {
        return loginPage;
    }

    public void setmSource(String source) {
        this.source = source == null ? "" : source;
    }

    public void setFromGuide(boolean fromGuide) {
        this.fromGuide = fromGuide;
    }

    public void setIsFromVIPFragment(boolean fromVipFragment) {
        this.fromVipFragment = fromVipFragment;
    }

    /** The sign-in was chosen from the saved accounts: the stored profile is kept. */
    public void setFromLocalAccount(boolean fromLocalAccount) {
        this.fromLocalAccount = fromLocalAccount;
    }

    /** The screen was opened by a web page, which hears of the sign-in through its event. */
    public void setFlexoWebParams(boolean fromFlexoWeb, FlexoWebEvent flexoWebEvent) {
        this.fromFlexoWeb = fromFlexoWeb;
        this.flexoWebEvent = flexoWebEvent;
    }

    public void release() {
        if (qqPresenter != null) {
            qqPresenter.onDestroy();
            qqPresenter = null;
        }
        if (wxPresenter != null) {
            wxPresenter.stopWxAuth();
            wxPresenter = null;
        }
        if (weiboPresenter != null) {
            weiboPresenter.stopWeiboAuth();
            weiboPresenter = null;
        }
        flexoWebEvent = null;
    }

    @Override
    public Activity getAttachActivity() {
        return fragment.getActivity();
    }

    @Override
    public void showMessage(int resId) {
        Context context = getContext();
        ToastUtils.showToast(context, context.getString(resId));
    }

    @Override
    public void hideLoading() {
        if (fragment instanceof RegBaseFragment) {
            ((RegBaseFragment) fragment).requestDismissProgress();
        }
    }

    @Override
    public boolean isForceRefresh() {
        return !fromLocalAccount;
    }

    @Override
    public void refreshLoginState() {
        partnerid = 0;
    }

    /** The platform's token signs in to the account; the screen's callback hears the outcome. */
    @Override
    public void onLoginResult(int platform, String accessToken, String openId) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (loginManager == null) {
            loginManager = new UserLoginManager(loginSourceType);
        }
        loginManager.setSource(source);
        loginManager.setLoginCallback(loginCallback);
        long now = System.currentTimeMillis();
        loginManager.loginThirdParty(false, openId, platform, accessToken, fragment.getActivity(), now, 0);
    }

    @Override
    public void onAvatarUrl(String url) {
    }

    @Override
    public void onWxUserInfo(ThirdPartyUserInfo userInfo) {
    }

    @Override
    public void onQQUserInfo(QQUserInfo userInfo) {
    }

    @Override
    public void onWeiboUserInfo(WeiboUserInfo userInfo) {
    }
}
