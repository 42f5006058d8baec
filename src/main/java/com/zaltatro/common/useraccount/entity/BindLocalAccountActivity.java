package com.zaltatro.common.useraccount.entity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.userinfo.session.LoginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * After a one-tap sign-in whose number the phone already knows accounts for: the user picks a local
 * account to sign in to (the caller gets first_account and from_bind_view), or registers the number
 * anew (go_register). The result comes back under RESULT_CANCELED, which the callers read.
 */
public class BindLocalAccountActivity extends AbsFrameworkActivity {
    private static boolean optionBind;
    private static boolean optionForce;
    private static String optionSource;
    private static String optionLoginSourceType;
    private static boolean optionFromGuide;

    /** The options of the next start: bind, force, where from, the sign-in source, from the guide. */
    public static void configure(boolean bind, boolean force, String source, String loginSourceType, boolean fromGuide) {
        optionBind = bind;
        optionForce = force;
        optionSource = source;
        optionLoginSourceType = loginSourceType;
        optionFromGuide = fromGuide;
    }

    public static void setLoginOptions(boolean bind, boolean force, String source, String loginSourceType, boolean fromGuide) {
        configure(bind, force, source, loginSourceType, fromGuide);
    }

    public static void startForResult(Activity activity, String mobile, SecurityParam.TeleSecurityParam secParam,
                                      String accessToken, int operatorType, String accessKey, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BindLocalAccountActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("security_param", secParam);
        intent.putExtra("access_token", accessToken);
        intent.putExtra("operator_type", operatorType);
        intent.putExtra("access_key", accessKey);
        intent.putExtra("source", optionSource);
        intent.putExtra("login_source_type", optionLoginSourceType);
        intent.putExtra("from_guide", optionFromGuide);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startBindForResult(Activity activity, String mobile, SecurityParam.TeleSecurityParam secParam,
                                          String accessToken, int operatorType, String accessKey, int requestCode) {
        startForResult(activity, mobile, secParam, accessToken, operatorType, accessKey, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> names = new ArrayList<>(LoginHelper.getInstance().getSortedUserNames(5, -1));
        List<String> rows = new ArrayList<>(names);
        rows.add("注册新帐号");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                if (position < names.size()) {
                    data.putExtra("first_account", names.get(position));
                    data.putExtra("from_bind_view", true);
                } else {
                    data.putExtra("go_register", true);
                }
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
        setContentView(list);
    }
}
