/*
 * Settings-side host activity that shows the backup-and-recovery screen as its only content
 * fragment and marks that fragment as opened from settings.
 */
package com.zaltatro.android.resumeplaylist.ui;

import android.os.Bundle;

import com.zaltatro.android.mymusic.localmusic.backupRecovery.view.BackupAndRecoveryMainFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;

@FragmentId(id = 114027533)
public class BackupAndRecoveryMainActivity extends ResumeBaseActivity {

    private Bundle arguments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must be stored before super.onCreate, because the base onCreate attaches the
        // fragment through createContentFragment, which reads this field.
        arguments = getIntent().getExtras();
        super.onCreate(savedInstanceState);
    }


    @Override
    protected AbsFrameworkFragment createContentFragment() {
        BackupAndRecoveryMainFragment resumeMainFragment = new BackupAndRecoveryMainFragment();
        arguments.putBoolean("is_from_setting", true);
        resumeMainFragment.setArguments(arguments);
        return resumeMainFragment;
    }
}
