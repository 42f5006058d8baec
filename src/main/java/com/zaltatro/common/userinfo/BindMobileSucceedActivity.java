package com.zaltatro.common.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkActivity;

/** Tells the user that the phone number (extra arg_mobile) is now bound to the account; OK closes it. */
public class BindMobileSucceedActivity extends AbsFrameworkActivity {

    /** Adds the extras of the screen that bound the number to the intent, keeping those the intent has. */
    public static void appendExtras(Intent intent, Bundle extras) {
        if (extras == null) {
            return;
        }
        Bundle merged = new Bundle(extras);
        if (intent.getExtras() != null) {
            merged.putAll(intent.getExtras());
        }
        intent.replaceExtras(merged);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_bind_mobile_succeed_activity);
        String mobile = getIntent().getStringExtra("arg_mobile");
        ((TextView) findViewById(R.id.kg_bind_mobile_succeed_msg))
                .setText(getString(R.string.kg_bind_mobile_succeed_msg, mobile == null ? "" : mobile));
        findViewById(R.id.kg_bind_mobile_succeed_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
