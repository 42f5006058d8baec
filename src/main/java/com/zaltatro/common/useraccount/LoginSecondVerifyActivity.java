package com.zaltatro.common.useraccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.useraccount.api.LoginCallback;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.useraccount.api.VerifyCodeRequest;
import com.zaltatro.common.useraccount.entity.ServerResponse;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.ThreadUtils;

/**
 * The second check of a sign-in that the server asked for: a code is sent by SMS to the phone of
 * the account ("mobile"), and the sign-in goes on with that phone and code. "from_type" tells who
 * asked (1 password sign-in, 2 a name the user typed, 3 a web page's partner sign-in); the screen
 * closes once signed in.
 */
public class LoginSecondVerifyActivity extends AbsFrameworkActivity {
    /** The SMS codes of a sign-in by phone. */
    private static final int BUSINESS_LOGIN = 5;

    private String mobile;
    private EditText codeInput;
    private TextView statusText;
    private UserLoginManager loginManager;
    private LoginCallback loginCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = getIntent().getStringExtra("mobile");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView tip = new TextView(this);
        tip.setText("为了您的帐号安全，请验证手机号 " + maskMobile(mobile));
        root.addView(tip);

        codeInput = new EditText(this);
        codeInput.setHint("请输入短信验证码");
        root.addView(codeInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button sendButton = new Button(this);
        sendButton.setText("获取验证码");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        root.addView(sendButton);

        Button verifyButton = new Button(this);
        verifyButton.setText("验证并登录");
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        root.addView(verifyButton);

        statusText = new TextView(this);
        root.addView(statusText);
        setContentView(root);
    }

    private static String maskMobile(String mobile) {
        if (mobile == null || mobile.length() < 7) {
            return mobile == null ? "" : mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    private void sendCode() {
        if (TextUtils.isEmpty(mobile)) {
            statusText.setText("手机号无效");
            return;
        }
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                final ServerResponse response = new VerifyCodeRequest().send(mobile, BUSINESS_LOGIN);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getStatus() == 1) {
                            statusText.setText("验证码已发送");
                        } else {
                            statusText.setText(response == null || TextUtils.isEmpty(response.getErrorMsg())
                                    ? "验证码发送失败，请稍后重试" : response.getErrorMsg());
                        }
                    }
                });
            }
        });
    }

    private void verify() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            statusText.setText("请输入短信验证码");
            return;
        }
        if (loginCallback != null) {
            loginCallback.release();
        }
        loginCallback = new LoginCallback() {
            @Override
            public void onLoginSuccess(UserData userData, int loginMode) {
                com.zaltatro.common.useraccount.app.h5.LoginStateManager.getInstance().notifyVerifyResult(true);
                finish();
            }

            @Override
            public void onLoadFailed(LoadInfo loadInfo) {
                statusText.setText(TextUtils.isEmpty(errorMessage) ? "验证失败，请稍后重试" : errorMessage);
            }
        };
        loginManager = new UserLoginManager("二次验证");
        loginManager.setLoginCallback(loginCallback);
        loginManager.loginWithMobile(mobile, code, this, getIntent().getStringExtra("source"), -1);
    }

    @Override
    protected void onDestroy() {
        if (loginCallback != null) {
            loginCallback.release();
        }
        super.onDestroy();
    }
}
