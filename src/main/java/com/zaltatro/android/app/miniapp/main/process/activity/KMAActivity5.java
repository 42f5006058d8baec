package com.zaltatro.android.app.miniapp.main.process.activity;

import android.app.Activity;
import android.app.Service;

import com.zaltatro.android.app.miniapp.main.process.KMAParentActivity;

/** The activity of mini app process 5; the host gives each running mini app one of the five. */
public class KMAActivity5 extends KMAParentActivity {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return KMAActivity5.class;
    }

    @Override
    protected Class<? extends Service> getServiceClass() {
        return KMAService5.class;
    }
}
