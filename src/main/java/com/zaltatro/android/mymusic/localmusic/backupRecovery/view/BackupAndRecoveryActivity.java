package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.os.Bundle;

import com.zaltatro.android.resumeplaylist.ui.ResumeBaseActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;

/** The recovery page of one device's songs in an activity of its own, for the assistant opened from the settings. */
public class BackupAndRecoveryActivity extends ResumeBaseActivity {

    private Bundle arguments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate makes the content fragment, which takes these extras.
        arguments = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected AbsFrameworkFragment createContentFragment() {
        BackupAndRecoveryFragment fragment = new BackupAndRecoveryFragment();
        arguments.putBoolean("is_from_setting", true);
        fragment.setArguments(arguments);
        return fragment;
    }
}
