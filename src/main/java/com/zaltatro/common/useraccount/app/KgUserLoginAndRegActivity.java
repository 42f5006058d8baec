package com.zaltatro.common.useraccount.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.useraccount.entity.ActivityResultListener;

/**
 * The sign-in and registration screen. The sign-in server is not reached in this build, so the
 * screen only says that signing in is not available; the user stays signed out. Its pages hand it
 * the listeners of the results that their partner sign-ins get back (setActivityResultHandler, one
 * per key: 1 the partner sign-in buttons, 2 a partner bind).
 */
public class KgUserLoginAndRegActivity extends AbsFrameworkActivity {
    /** Where the user came to the screen from, for the statistics of a registration. */
    public static String entrance;
    /** The screen is open: it is not opened a second time. */
    public static boolean isActive;

    private final SparseArray<ActivityResultListener> resultHandlers = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("登录暂不可用");
        setContentView(text);
    }

    public void setActivityResultHandler(int key, ActivityResultListener handler) {
        if (handler == null) {
            resultHandlers.remove(key);
        } else {
            resultHandlers.put(key, handler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (int i = 0; i < resultHandlers.size(); i++) {
            resultHandlers.valueAt(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        resultHandlers.clear();
        super.onDestroy();
    }
}
