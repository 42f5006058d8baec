/*
 * Asks the user to confirm moving a mobile number that is already tied to another account, showing
 * that account's id and name. It reads the number, SMS code, login credentials and confirm type
 * from the launching intent's extras. The OK button branches on the confirm type. The bind type
 * calls the mobile updater on an IO thread and opens the success screen on the main thread. The
 * register type forwards to registration completion, and the login type logs in with the stored
 * credentials with the rebind data attached. Cancel and back both finish the screen, and a pending
 * update is unsubscribed on detach.
 */
package com.zaltatro.common.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.useraccount.api.LoginMobileUpdater;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.useraccount.app.CommonBaseAccountFragment;
import com.zaltatro.common.useraccount.app.RegByMobileCompleteActivity;
import com.zaltatro.common.useraccount.app.RegByMobileCompleteFragment;
import com.zaltatro.common.useraccount.entity.RequestPacket;
import com.zaltatro.common.useraccount.entity.ServerResponse;
import com.zaltatro.common.useraccount.entity.UnbindResult;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.utils.ErrorMessageMapper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.Subscription;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.zaltatro.fanxing.event.FxBindMobileSuccessEvent;

import de.greenrobot.event.EventBus;

public class RebindMobileConfirmFragment extends CommonBaseAccountFragment {
    String mobile;
    String smsCode;
    String loginUserName;
    String loginPassword;
    /**
     * Kept so the same extras can be passed on to the success screen in both the bind and login
     * branches.
     */
    Bundle extras;
    /**
     * Set only by the bind branch and cancelled in onDetach().
     */
    Subscription subscription;
    String loginSourceType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBackButton();
        TextView tvTitle = (TextView) findViewById(R.id.common_title_bar_text);
        tvTitle.setText(R.string.kg_userinfo_verify_mobile_title);
        // The launching intent must carry extras; every value below is read from them.
        this.extras = getActivity().getIntent().getExtras();
        this.mobile = this.extras.getString("arg_mobile");
        this.smsCode = this.extras.getString("arg_sms_code");
        this.loginUserName = this.extras.getString("arg_login_user_name");
        this.loginPassword = this.extras.getString("arg_login_pwd");
        this.loginSourceType = this.extras.getString("login_source_type", "");
        final String confirmType = this.extras.getString("arg_confirm_type");
        // Only the login type changes the title bar text; the button title below is chosen
        // separately.
        if ("type_login".equals(confirmType)) {
            tvTitle.setText(R.string.kg_userinfo_bind_mobile_bind_title_bind);
        }
        String title = null;
        if ("type_bind_mobile".equals(confirmType) || "type_login".equals(confirmType)) {
            title = getString(R.string.kg_userinfo_bind_mobile_rebind_btn_bind);
        } else if ("type_register".equals(confirmType)) {
            title = getString(R.string.kg_userinfo_bind_mobile_rebind_btn_register);
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        String confirm1 = getString(R.string.kg_userinfo_bind_mobile_rebind_msg_confirm1, this.mobile);
        String confirm2 = getString(R.string.kg_userinfo_bind_mobile_rebind_msg_confirm2, title);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.skin_headline_text));
        spannable.append((CharSequence) confirm1);
        spannable.append((CharSequence) confirm2);
        // Colours from the end of the first part to the end of the text, so only the second
        // sentence is highlighted. For example, with a 12-character first part the span covers
        // characters 12 up to the total length.
        spannable.setSpan(fcs, confirm1.length(), spannable.length(), 0);
        ((TextView) findViewById(R.id.tv_rebind_mobile_msg)).setText(spannable);
        String userId = this.extras.getString("arg_user_id");
        String userName = this.extras.getString("arg_user_name");
        ((TextView) findViewById(R.id.tv_origin_user_id)).setText(userId);
        ((TextView) findViewById(R.id.tv_origin_user_name)).setText(userName);
        Button btnOk = (Button) findViewById(R.id.btn_rebind_ok);
        btnOk.setText(title);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                BackgroundServiceUtil.trace(new EasyTraceTask(RebindMobileConfirmFragment.this.getContext(), EasyTraceEvent.REBIND_MOBILE_CONFIRM_OK));
                // The progress dialog is shown for every type, and each branch is responsible for
                // dismissing it.
                RebindMobileConfirmFragment.this.showProgressDialog();
                if ("type_bind_mobile".equals(confirmType)) {
                    // The update runs on an IO thread. The map step returns null for success or an
                    // error code for failure, and the subscriber acts on that code on the main
                    // thread.
                    RebindMobileConfirmFragment.this.subscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Integer>() {
                        @Override
                        public Integer call(Object obj) {
                            UnbindResult ubr = new LoginMobileUpdater().requestUpdateLoginMobile(RebindMobileConfirmFragment.this.smsCode, RebindMobileConfirmFragment.this.mobile, true, false);
                            // Success requires status 1 and error code 0. The success event is
                            // posted from the IO thread before the result reaches the main thread.
                            if (ubr != null && ubr.status == 1 && ubr.errorCode == 0) {
                                EventBus.getDefault().post(new FxBindMobileSuccessEvent());
                                return null;
                            } else if (ubr == null) {
                                // A missing result maps to Integer.MIN_VALUE, so it still takes
                                // the error-toast path instead of being read as success.
                                return Integer.MIN_VALUE;
                            } else {
                                return Integer.valueOf(ubr.errorCode);
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer code) {
                            RebindMobileConfirmFragment.this.dismissProgressDialog();
                            // Any non-null code means failure. The code is turned into a message
                            // and the screen stays open so the user can retry.
                            if (code != null) {
                                RebindMobileConfirmFragment.this.showToast(ServerResponse.getErrorTip(RebindMobileConfirmFragment.this.getContext(), code.intValue()));
                                return;
                            }
                            Intent intent = new Intent(RebindMobileConfirmFragment.this.getActivity(), BindMobileSucceedActivity.class);
                            intent.putExtra("arg_mobile", RebindMobileConfirmFragment.this.mobile);
                            BindMobileSucceedActivity.appendExtras(intent, RebindMobileConfirmFragment.this.extras);
                            RebindMobileConfirmFragment.this.hideSoftInput();
                            RebindMobileConfirmFragment.this.startActivity(intent);
                            RebindMobileConfirmFragment.this.finish();
                        }
                    });
                } else if ("type_register".equals(confirmType)) {
                    // This branch makes no network call: it copies the mobile, origin, slider id
                    // and source type forward and marks the flow as a rebind.
                    Intent intent2 = RebindMobileConfirmFragment.this.getActivity().getIntent();
                    String from = intent2.getStringExtra(RegByMobileCompleteFragment.EXTRA_FROM);
                    String sliderId = intent2.getStringExtra(RegByMobileCompleteFragment.EXTRA_SLIDER_ID);
                    Intent intent = new Intent(RebindMobileConfirmFragment.this.getActivity(), RegByMobileCompleteActivity.class);
                    intent.putExtra(RegByMobileCompleteFragment.EXTRA_MOBILE, RebindMobileConfirmFragment.this.mobile);
                    intent.putExtra(RegByMobileCompleteFragment.EXTRA_FROM, from);
                    intent.putExtra(RegByMobileCompleteFragment.EXTRA_SLIDER_ID, sliderId);
                    intent.putExtra(RegByMobileCompleteFragment.EXTRA_IS_REBIND, true);
                    intent.putExtra("login_source_type", RebindMobileConfirmFragment.this.loginSourceType);
                    // The progress dialog is dismissed straight away, since nothing asynchronous
                    // happens in this branch.
                    RebindMobileConfirmFragment.this.dismissProgressDialog();
                    RebindMobileConfirmFragment.this.hideSoftInput();
                    RebindMobileConfirmFragment.this.startActivity(intent);
                    RebindMobileConfirmFragment.this.finish();
                    TaskDispatcher.post(new EasyTraceTask(RebindMobileConfirmFragment.this.getActivity(), StatisticsKeys.REGISTER_REBIND_CONFIRM));
                } else if ("type_login".equals(confirmType)) {
                    // The progress dialog stays up here; loginAndRebind() shows it again, and the
                    // login callbacks dismiss it.
                    RebindMobileConfirmFragment.this.loginAndRebind(RebindMobileConfirmFragment.this.loginUserName, RebindMobileConfirmFragment.this.loginPassword, RebindMobileConfirmFragment.this.getContext());
                }
            }
        });
        // One listener serves both the cancel button and the title bar's back button, so both
        // trace a cancel and finish.
        View.OnClickListener cancelClickListener = new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                BackgroundServiceUtil.trace(new EasyTraceTask(RebindMobileConfirmFragment.this.getContext(), EasyTraceEvent.REBIND_MOBILE_CONFIRM_CANCEL));
                RebindMobileConfirmFragment.this.finish();
            }
        };
        findViewById(R.id.btn_rebind_cancel).setOnClickListener(cancelClickListener);
        getBackButton().setOnClickListener(cancelClickListener);
    }

    /**
     * The rebind data (mobile, SMS code, rebind flag) is attached as verify info before login() is
     * called, so the login request carries the rebind.
     */
    private void loginAndRebind(String userName, String password, Context context) {
        showProgressDialog();
        UserLoginManager manager = new UserLoginManager(this.loginSourceType);
        manager.setFragment(this);
        manager.setLoginCallback(new UserLoginManager.LoginCallback() {
            @Override // com.zaltatro.common.useraccount.api.UserLoginManager.LoginCallback
            public void onLoginFailure(UserData data, LoadInfo loadInfo) {
                RebindMobileConfirmFragment.this.dismissProgressDialog();
                String dis = null;
                // An error is reported only when there is no data or verification is not finished.
                // A finished verification simply marks loadInfo as succeeded.
                if (data == null || !data.isVerifyFinished()) {
                    if (data != null) {
                        dis = ErrorMessageMapper.map(String.valueOf(data.getErrorCode()), data.getErrorMessage());
                    }
                    // Long messages are shown in a dialog instead of a toast.
                    if (dis != null && dis.length() > 25) {
                        if (loadInfo != null) {
                            loadInfo.completeWith(null);
                        }
                        MessageDialog dialog = new MessageDialog.Builder(RebindMobileConfirmFragment.this.getContext()).setTitle("提示").setMessage(dis).setPositiveHint("知道了").setButtonMode(1).create();
                        dialog.show();
                    } else if (loadInfo != null) {
                        loadInfo.showMessage(dis);
                    } else {
                        RebindMobileConfirmFragment.this.showErrorToast(dis);
                    }
                } else if (loadInfo != null) {
                    loadInfo.succeed();
                }
            }

            @Override // com.zaltatro.common.useraccount.api.UserLoginManager.LoginCallback
            public void onAccountLogin(boolean isLogin, String openKey, String openType, String isAutoLogin, String accountForm, LoadInfo loadInfo) {
                if (loadInfo != null) {
                    loadInfo.succeed();
                }
            }

            @Override // com.zaltatro.common.useraccount.api.UserLoginManager.LoginCallback
            public void onLoginSuccessMode(UserData data, int loginMode, LoadInfo loadInfo) {
                // Posted to the UI thread because the callback may arrive on another thread;
                // showErrorToast() does the same.
                RebindMobileConfirmFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        RebindMobileConfirmFragment.this.dismissProgressDialog();
                    }
                });
                // A result without a user id, token or user name counts as failure even though
                // login reported success.
                if (data == null || data.getUserId() == 0 || TextUtils.isEmpty(data.getToken()) || TextUtils.isEmpty(data.getUserName())) {
                    RebindMobileConfirmFragment.this.showErrorToast("系统繁忙，请稍后再试");
                } else {
                    Intent intent = new Intent(RebindMobileConfirmFragment.this.getActivity(), BindMobileSucceedActivity.class);
                    intent.putExtra("arg_mobile", RebindMobileConfirmFragment.this.mobile);
                    intent.putExtra("arg_userdata", data);
                    BindMobileSucceedActivity.appendExtras(intent, RebindMobileConfirmFragment.this.extras);
                    RebindMobileConfirmFragment.this.startActivity(intent);
                    // Finishes the hosting activity directly rather than going through the
                    // fragment's finish() used elsewhere.
                    RebindMobileConfirmFragment.this.getActivity().finish();
                }
                if (loadInfo != null) {
                    loadInfo.succeed();
                }
            }

            @Override // com.zaltatro.common.useraccount.api.UserLoginManager.LoginCallback
            public void onLoginCancelled(LoadInfo loadInfo) {
                RebindMobileConfirmFragment.this.dismissProgressDialog();
                if (loadInfo != null) {
                    loadInfo.showMessage("系统繁忙，请稍后再试");
                } else {
                    // An empty message makes showErrorToast() fall back to the fixed busy message.
                    RebindMobileConfirmFragment.this.showErrorToast("");
                }
            }
        });
        RequestPacket requestPacket = new RequestPacket();
        requestPacket.isRebind = true;
        requestPacket.mobile = this.mobile;
        requestPacket.code = this.smsCode;
        manager.setVerifyInfo(requestPacket);
        manager.login(false, 1, userName, "", password, getActivity());
    }

    private void showErrorToast(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Both null and empty messages take the fallback branch.
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.show(RebindMobileConfirmFragment.this.getContext(), "系统繁忙，请稍后再试");
                } else {
                    ToastUtils.show(RebindMobileConfirmFragment.this.getContext(), message);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unsubscribing stops the main-thread subscriber from touching the fragment's activity
        // after detach.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
        this.subscription = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_reg_mobile_rebind_confirm_fragment, container, false);
    }
}
