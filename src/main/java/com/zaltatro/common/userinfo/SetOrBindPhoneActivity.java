package com.zaltatro.common.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * The page where a signed-in user sets a phone number for the account. Binding is done by the
 * account service, which this build can't reach (a sign-in service): the page takes the number and
 * tells the user that binding isn't available, so nothing is bound.
 */
public class SetOrBindPhoneActivity extends Activity {

    public static void start(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SetOrBindPhoneActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_or_bind_phone);
        final EditText phone = (EditText) findViewById(R.id.bind_phone_number);
        final TextView tip = (TextView) findViewById(R.id.bind_phone_tip);
        Button submit = (Button) findViewById(R.id.bind_phone_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phone.getText())) {
                    tip.setText(R.string.bind_phone_empty);
                } else {
                    tip.setText(R.string.bind_phone_unavailable);
                }
            }
        });
        findViewById(R.id.bind_phone_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
