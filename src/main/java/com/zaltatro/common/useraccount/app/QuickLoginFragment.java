/*
 * Runs the one-key login page. It waits for the carrier to supply the phone number, shows it with
 * a one-key button, and gives up when the number cannot be had. onActivityCreated wires everything
 * in a fixed order: arguments, views, legal text, third-party login, the login-success receiver,
 * then OneClickLoginManager. The numberLoaded and numberTimedOut flags settle the race between the
 * number and its timeout. LoginStateEvent 1 is posted on EventBus when the page gives up, and 2
 * when the user asks for another login type. If LoginHelper lists no stored user names the user
 * goes to registration completion; otherwise BindLocalAccountActivity runs, and its result in
 * onActivityResult may start QQ, WeChat or Weibo login.
 */
package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.flexoweb.impl.PartnerLoginHelper;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.app.onekey.OneClickBasePresenter;
import com.zaltatro.common.useraccount.app.onekey.OneClickLoginManager;
import com.zaltatro.common.useraccount.entity.BindLocalAccountActivity;
import com.zaltatro.common.useraccount.entity.CarrierInfo;
import com.zaltatro.common.useraccount.entity.SecurityParam;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.event.LoginStateEvent;
import com.zaltatro.common.useraccount.api.LoginCallback;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

/**
 * 一键登录页
 */
@FragmentId(id = 832930643)
public class QuickLoginFragment extends CommonBaseAccountFragment implements View.OnClickListener {

    private TextView mobileText;
    private ImageView avatarImage;
    private TextView otherLoginTypeText;
    private Button quickLoginButton;
    private LinearLayout thirdLoginLayout;
    /**
     * Third-party login panel; created once in initThirdLogin, then released and nulled in
     * onDestroyView.
     */
    private ThirdLoginView thirdLoginView;
    /**
     * Stays null when there is no network, since initQuickLogin returns before creating it.
     */
    private OneClickLoginManager loginPresenter;
    /**
     * From the "source" argument; passed to the third-party panel and to BindLocalAccountActivity.
     */
    private String source;
    /**
     * Handed to the third-party panel together with the flexoweb flag.
     */
    private PartnerLoginHelper partnerLoginHelper;
    //是否来自外链快捷登录
    private boolean fromFlexoWeb;
    //登录来源名字
    private String loginSourceType;

    /**
     * Hidden until onPhoneReady shows the number.
     */
    private LinearLayout quickLoginContainer;
    private View loadingView;
    private TextView titleText;
    private TextView legalLinkText;
    /**
     * Set once the number is on screen; after that a timeout or unsupported-operator callback no
     * longer makes the page give up.
     */
    private boolean numberLoaded = false;
    /**
     * Set when the timeout comes first; a later onPhoneReady is then dropped so no number appears
     * after LoginStateEvent(1) was posted.
     */
    private boolean numberTimedOut = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quick_login_layout, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the partner id chosen on the third-party panel so initThirdLogin can restore it
        // after recreation.
        if (thirdLoginView != null) {
            outState.putInt("partnerid", thirdLoginView.getPartnerid());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: arguments must be read before source and loginSourceType are passed
        // on, and the views must exist before initLegalText and initThirdLogin use them.
        readArguments();
        initViews();
        initLegalText();
        initThirdLogin(savedInstanceState);
        registerLoginReceiver();
        initQuickLogin();
    }

    private void readArguments() {
        if (getArguments() != null) {
            // Both default to "" when a key is missing; without arguments they stay null.
            source = getArguments().getString("source", "");
            loginSourceType = getArguments().getString("login_source_type", "");
        }
    }

    public void initViews() {
        mobileText = (TextView) findViewById(R.id.comm_account_mobile);
        avatarImage = (ImageView) findViewById(R.id.comm_account_imageview);
        otherLoginTypeText = (TextView) findViewById(R.id.comm_other_login_type);
        quickLoginButton = (Button) findViewById(R.id.comm_quick_login);
        thirdLoginLayout = (LinearLayout) findViewById(R.id.comm_third_layout);
        quickLoginContainer = (LinearLayout) findViewById(R.id.quick_login_container);
        loadingView = findViewById(R.id.quick_login_loading);
        legalLinkText = (TextView) findViewById(R.id.comm_quick_login_legal_link);

        otherLoginTypeText.setOnClickListener(this);
        quickLoginButton.setOnClickListener(this);

        enableTitleDelegate();
        View backView = findViewById(R.id.kg_login_title_bar_btn_back);
        // The back button records an event, hides the keyboard and closes the activity.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                onBackClick(v);
            }
            public void onBackClick(View view) {
                StatisticsReporter.onEvent(EasyTraceKeys.QUICK_LOGIN_BACK);
                hideSoftInput();
                getActivity().finish();
            }
        });
        titleText = (TextView) findViewById(R.id.common_title_bar_text);
        titleText.setText("登录");

        // Starts in the loading state; onPhoneReady swaps it for the number view.
        loadingView.setVisibility(View.VISIBLE);
        quickLoginContainer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // The panel's onResume runs before the fragment's own.
        if (thirdLoginView != null) {
            thirdLoginView.onResume();
        }
        super.onResume();
    }

    private void initQuickLogin() {
        // Without network no manager is created and LoginStateEvent(1) is posted at once, so the
        // page never waits for a number.
        if (!DisplayUtil.isNetworkAvailable(getContext())) {
            EventBus.getDefault().post(new LoginStateEvent(1));
            return;
        }
        loginPresenter = new OneClickLoginManager(this, loginSourceType);
        loginPresenter.checkOperatorAndLogin(new OneClickBasePresenter.OneClickCallback() {
            @Override
            public void onTimeout() {
                // The timeout acts only while no number is shown; once it fires, numberTimedOut
                // blocks a late onPhoneReady.
                if (!numberLoaded) {
                    numberTimedOut = true;
                    EventBus.getDefault().post(new LoginStateEvent(1));
                }
            }

            @Override
            public void onPhoneReady(CarrierInfo carrierInfo) {
                if (numberTimedOut) {
                    return;
                }
                numberLoaded = true;
                loadingView.setVisibility(View.GONE);
                quickLoginContainer.setVisibility(View.VISIBLE);
                titleText.setText("一键登录");
                // The number gets a "+86 " prefix in front of whatever getMobile returns.
                mobileText.setText("+86 " + carrierInfo.getMobile());
                StatisticsReporter.onTrace(new EasyTraceTask(StatisticsKeys.QUICK_LOGIN_SHOW)
                        .setSvar1("移动")
                );
            }

            @Override
            public void onOperatorUnsupported(int type) {
                // An unsupported operator makes the page give up only if no number is already
                // shown.
                if (!numberLoaded) {
                    EventBus.getDefault().post(new LoginStateEvent(1));
                }
            }

            @Override
            public void onLoginRequired(String mobile, SecurityParam.TeleSecurityParam secParam,
                                        String operatorName, int operatorCode, String sloganContent) {
                // An empty list of stored user names from LoginHelper (arguments 3 and -1) leads
                // to RegByMobileCompleteActivity; otherwise BindLocalAccountActivity is started
                // for a result.
                if (LoginHelper.getInstance().getSortedUserNames(3, -1).isEmpty()) {
                    //没有酷狗帐号进入绑定流程
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString(RegBaseFragment.EXTRA_MOBILE, mobile);
                    // operatorName is stored under the access-token key, and sloganContent further
                    // down under the access-key key.
                    bundle.putString(RegBaseFragment.EXTRA_QUICK_LOGIN_ACCESS_TOKEN, operatorName);
                    bundle.putInt(RegBaseFragment.EXTRA_QUICK_LOGIN_OPERATOR_TYPE, operatorCode);
                    bundle.putBoolean(RegBaseFragment.EXTRA_FROM_QUICK_LOGIN, true);
                    bundle.putString(RegBaseFragment.EXTRA_QUICK_LOGIN_ACCESS_KEY, sloganContent);
                    bundle.putString("login_source_type", loginSourceType);
                    bundle.putParcelable(RegBaseFragment.EXTRA_QUICK_LOGIN_SECURITY_PARAM, secParam);
                    intent.setClass(getActivity(), RegByMobileCompleteActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else {
                    // Options are set statically before the start; request code 5678 is matched in
                    // onActivityResult.
                    BindLocalAccountActivity.setLoginOptions(false, false, source, loginSourceType, false);
                    BindLocalAccountActivity.startBindForResult(getActivity(), mobile, secParam, operatorName, operatorCode, sloganContent, 5678);
                    StatisticsReporter.onEvent(EasyTraceKeys.QUICK_LOGIN_BIND_LOCAL);
                }
            }
        });
    }

    private void registerLoginReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.zaltatro.android.user_login_success");
        // Registered here and unregistered in onDestroyView.
        BroadcastHelper.registerReceiver(loginSuccessReceiver, mFilter);
    }

    private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.user_login_success".equals(intent.getAction())) {
                // A successful login reported from elsewhere closes this activity too.
                getActivity().finish();
            }
        }
    };

    private void initLegalText() {
        // Builds "同意" followed by the carrier terms, which open the agreement page when tapped.
        SpannableStringBuilder legalText = new SpannableStringBuilder();
        legalText.append("同意");
        SpannableString lstString2 = new SpannableString("中国移动认证服务条款");

        setLinkSpan(lstString2, new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                onLegalClick(v);
            }

            public void onLegalClick(View v) {
                // hostContext must be an Activity here, or the cast fails.
                FragmentLauncher.openCmccAgreement((Activity) hostContext);
            }
        }));
        legalText.append(lstString2);

        legalLinkText.setText(legalText);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the terms text
        // would not respond.
        legalLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the tapped link from being tinted.
        legalLinkText.setHighlightColor(getContext().getResources().getColor(R.color.transparent));
    }

    /**
     * Both spans cover the whole string, from 0 to its length; INCLUSIVE_EXCLUSIVE extends them
     * over text inserted at the start but not at the end.
     */
    private void setLinkSpan(SpannableString mSpannableString, ClickableLinkSpan clickableLinkSpan) {
        //设置文本的前景色
        mSpannableString.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)), 0, mSpannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置文本的可点击区域
        mSpannableString.setSpan(clickableLinkSpan, 0, mSpannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void initThirdLogin(Bundle savedInstanceState) {
        // Created only once, so a repeat call keeps the existing panel; onDestroyView nulls it so
        // the next view builds a fresh one.
        if (thirdLoginView == null) {
            thirdLoginView = new ThirdLoginView(this, loginCallback, hostContext.getString(R.string.love_login_open_account), loginSourceType);
            thirdLoginView.setmSource(source);
            thirdLoginLayout.addView(thirdLoginView);
            thirdLoginView.init();
        }
        // Restores the partner id saved in onSaveInstanceState, 0 if absent. The host must be
        // KgUserLoginAndRegActivity, which receives the panel's result handler under key 1 in the
        // next statement.
        if (savedInstanceState != null) {
            thirdLoginView.setPartnerid(savedInstanceState.getInt("partnerid", 0));
        }

        ((KgUserLoginAndRegActivity) getActivity()).setActivityResultHandler(
                1, thirdLoginView.getOnActivityResult());
        partnerLoginHelper = new PartnerLoginHelper(getActivity());
        // The flexoweb flag is read only when the activity and its intent exist; otherwise
        // fromFlexoWeb stays false and the panel gets no flexoweb params.
        if (getActivity() != null && getActivity().getIntent() != null) {
            fromFlexoWeb = getActivity().getIntent().getBooleanExtra("from_flexoweb_key", false);
            thirdLoginView.setFlexoWebParams(fromFlexoWeb, partnerLoginHelper);
        }
    }

    public void handleClick(View v) {
        final int id = v.getId();
        // Other login type posts LoginStateEvent(2) and records an event; the one-key button hands
        // the action to loginPresenter.cancelAuthorization().
        if (R.id.comm_other_login_type == id) {
            EventBus.getDefault().post(new LoginStateEvent(2));
            StatisticsReporter.onEvent(EasyTraceKeys.QUICK_LOGIN_OTHER_TYPE);
        } else if (R.id.comm_quick_login == id) {
            loginPresenter.cancelAuthorization();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver, presenter, panel and callback are released together when the view goes
        // away.
        BroadcastHelper.unregisterReceiver(loginSuccessReceiver);
        if (loginPresenter != null) {
            loginPresenter.release();
        }
        if (thirdLoginView != null) {
            thirdLoginView.release();
            // Nulled so initThirdLogin builds a new panel for the next view.
            thirdLoginView = null;
        }
        if (loginCallback != null) {
            loginCallback.release();
        }
    }

    /**
     * Shared with the third-party panel and the bind result path. A login success closes the
     * activity; load success or failure closes the progress dialog.
     */
    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginSuccess(UserData userData, int loginMode) {
            super.onLoginSuccess(userData, loginMode);
            getActivity().finish();
        }

        @Override
        public void onLoadSuccess(UserData userData, LoadInfo loadInfo) {
            super.onLoadSuccess(userData, loadInfo);
            dismissProgressDialog();
        }

        @Override
        public void onLoadFailed(LoadInfo loadInfo) {
            super.onLoadFailed(loadInfo);
            dismissProgressDialog();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //绑定运营商回调
        if (requestCode == 5678 && resultCode == Activity.RESULT_CANCELED) {
            if (data == null) {
                return;
            }
            // A returned user_data parcel is reported to loginCallback as a login in mode 4.
            if (data.getParcelableExtra("user_data") != null) {
                UserData userData = data.getParcelableExtra("user_data");
                if (loginCallback != null) {
                    loginCallback.onLoginSuccessMode(userData, 4, null);
                }
            }

            Bundle bundle = data.getExtras();
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("first_account"))) {
                String user = bundle.getString("first_account");
                boolean fromeBindView = bundle.getBoolean("from_bind_view");
                // The account type is looked up only when from_bind_view is true; otherwise it is
                // 0 and the last branch reopens the login activity. For example, type 2 with
                // from_bind_view set starts WeChat login.
                final int type = fromeBindView ? LoginHelper.getInstance().getUserType(user) : 0;
                if (!TextUtils.isEmpty(user)) {
                    // Types 3, 2 and 4 start QQ, WeChat and Weibo login on the panel, flagged as
                    // coming from a local account; a null panel skips them.
                    if (type == 3) {
                        if (thirdLoginView != null) {
                            thirdLoginView.setFromLocalAccount(true);
                            thirdLoginView.loginWithQQ();
                        }
                    } else if (type == 2) {
                        if (thirdLoginView != null) {
                            thirdLoginView.setFromLocalAccount(true);
                            thirdLoginView.loginWithWeChat();
                        }
                    } else if (type == 4) {
                        if (thirdLoginView != null) {
                            thirdLoginView.setFromLocalAccount(true);
                            thirdLoginView.loginWithWeibo();
                        }
                    } else {
                        // Any other type reopens KgUserLoginAndRegActivity with the same extras
                        // plus from_first true and from_guide false.
                        bundle.putBoolean("from_first", true);
                        bundle.putBoolean("from_guide", false);
                        Intent firstIntent = new Intent(getActivity(), KgUserLoginAndRegActivity.class);
                        firstIntent.putExtras(bundle);
                        startActivity(firstIntent);
                    }
                }
            }
        }
    }

    class ClickableLinkSpan extends ClickableSpan implements View.OnClickListener {

        /**
         * Listener run when the span is tapped.
         */
        private final View.OnClickListener clickListener;

        public ClickableLinkSpan(View.OnClickListener listener) {
            this.clickListener = listener;
        }


        public void dispatchClick(View view) {
            clickListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(final View v) {
            // Reports the click, ignoring any reporting error, then runs the wrapped listener.
            try {
                DataCollector.getInstance().onViewClick(v);
            } catch (Throwable e) {
            }
            dispatchClick(v);
        }
    }

    @Override
    public void onClick(View v) {
        // Reporting errors are swallowed so handleClick always runs.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

}
