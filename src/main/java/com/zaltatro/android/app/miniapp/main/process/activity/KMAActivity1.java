package com.zaltatro.android.app.miniapp.main.process.activity;

import android.app.Activity;
import android.app.Service;

import com.zaltatro.android.app.miniapp.main.process.KMAParentActivity;

/** The activity of mini app process 1; the host gives each running mini app one of the five. */
public class KMAActivity1 extends KMAParentActivity {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return KMAActivity1.class;
    }

    @Override
    protected Class<? extends Service> getServiceClass() {
        return KMAService1.class;
    }
}
