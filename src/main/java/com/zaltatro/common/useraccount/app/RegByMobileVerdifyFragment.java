package com.zaltatro.common.useraccount.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zaltatro.common.R;
import com.zaltatro.common.useraccount.api.SmsCodeVerifier;
import com.zaltatro.common.useraccount.api.VerifyCodeRequest;
import com.zaltatro.common.useraccount.entity.ServerResponse;
import com.zaltatro.common.utils.BackgroundExecutor;

/**
 * The first step of a phone registration: the phone number, the code texted to it (business type
 * 5, the one of a code sign-in, which registers a new number), and on a right code the profile step
 * (RegByMobileCompleteActivity) with the phone, code and password.
 */
public class RegByMobileVerdifyFragment extends RegBaseFragment {
    private static final int BUSINESS_TYPE = 5;

    private EditText mobileEdit;
    private EditText codeEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_reg_by_mobile_verify, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mobileEdit = (EditText) findViewById(R.id.reg_mobile_edit);
        codeEdit = (EditText) findViewById(R.id.reg_code_edit);
        Bundle args = getArguments();
        if (args != null && !TextUtils.isEmpty(args.getString(EXTRA_MOBILE))) {
            mobileEdit.setText(args.getString(EXTRA_MOBILE));
        }
        ((Button) findViewById(R.id.reg_send_code_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        ((Button) findViewById(R.id.reg_next_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        if (args != null && args.getBoolean(EXTRA_AUTO_SEND_MSG, false)) {
            sendCode();
        }
    }

    private void sendCode() {
        final String mobile = mobileEdit.getText().toString().trim();
        if (mobile.length() != 11 || !isDigits(mobile)) {
            showToast("请输入正确的手机号");
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ServerResponse response = new VerifyCodeRequest().send(mobile, BUSINESS_TYPE);
                if (response == null) {
                    showToastOnUi("网络异常，请稍后重试");
                } else if (response.getStatus() != 1) {
                    showToastOnUi(TextUtils.isEmpty(response.getErrorMsg()) ? "验证码发送失败" : response.getErrorMsg());
                } else {
                    showToastOnUi("验证码已发送");
                }
            }
        });
    }

    private void verifyCode() {
        final String mobile = mobileEdit.getText().toString().trim();
        final String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            showToast("请输入手机号和验证码");
            return;
        }
        requestShowProgress("正在验证");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ServerResponse response = new SmsCodeVerifier().verify(mobile, code, BUSINESS_TYPE);
                requestDismissProgress();
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getStatus() == 1) {
                            openComplete(mobile, code);
                        } else if (response != null && response.getErrorCode() == ServerResponse.CODE_EXPIRED) {
                            showToast("验证码失效");
                        } else if (response != null && response.getErrorCode() == ServerResponse.CODE_WRONG) {
                            showToast("验证码错误");
                        } else {
                            showToast("网络异常，请稍后重试");
                        }
                    }
                });
            }
        });
    }

    private void openComplete(String mobile, String code) {
        Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        args.putString(EXTRA_MOBILE, mobile);
        args.putString(FRAGMENT_TAG_MOBILE_CODE, code);
        Intent intent = new Intent(getActivity(), RegByMobileCompleteActivity.class);
        intent.putExtras(args);
        startActivity(intent);
        loginTriggered = true;
    }

    private void showToastOnUi(final String text) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(text);
            }
        });
    }
}
