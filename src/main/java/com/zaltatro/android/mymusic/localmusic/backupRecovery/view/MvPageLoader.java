package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import com.zaltatro.common.loadinfo.LoadCallback;

/**
 * A backup page that a load handle reports to (the load's failure, message and success) and
 * whose title the loaded device names.
 */
public interface MvPageLoader extends LoadCallback {
    void setPageTitle(String title);
}
