package com.zaltatro.common.useraccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.userinfo.session.LoginHelper;

/**
 * The test builds' screen that adds a test account to the saved accounts of the password sign-in
 * (shown when inserting login accounts is enabled): its name joins the recent accounts as a
 * password account, its password the test-account store, and the sign-in page gets the name
 * back as "first_account" to fill its form.
 */
public class UserInfoInsertDebugAccountActivity extends AbsFrameworkActivity {

    private EditText nameInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(this);
        nameInput.setHint("帐号");
        root.addView(nameInput);
        passwordInput = new EditText(this);
        passwordInput.setHint("密码");
        root.addView(passwordInput);
        Button save = new Button(this);
        save.setText("添加帐号");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAccount();
            }
        });
        root.addView(save);
        setContentView(root);
    }

    private void saveAccount() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameInput.setError("请输入帐号");
            return;
        }
        LoginHelper helper = LoginHelper.getInstance();
        helper.getTestAccountPrefs().edit().putString(name, passwordInput.getText().toString()).apply();
        helper.saveLoginUser(name, 1);
        Intent data = new Intent();
        data.putExtra("first_account", name);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
