package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The sign-in and registration screen. The sign-in server is not reached in this build, so the
 * screen only says that signing in is not available; the user stays signed out.
 */
public class KgUserLoginAndRegActivity extends Activity {
    /** Where the user came to the screen from, for the statistics of a registration. */
    public static String entrance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("登录暂不可用");
        setContentView(text);
    }
}
