package com.zaltatro.common.base;

import android.os.Bundle;

import com.zaltatro.android.common.activity.AbsBaseActivity;

/**
 * The base of the activity that hosts the frame of pages (the main screen). The frame hands it the
 * arguments with which a page or the activity itself is opened again.
 */
public class AbsFrameworkActivity extends AbsBaseActivity {

    /** The activity is opened again with new arguments. */
    public void onNewBundle(Bundle bundle) {
    }
}
