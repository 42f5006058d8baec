package com.zaltatro.android.audiobook;

import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.download.stat.DownloadTraceModel;

/**
 * A page that hosts BookSubBaseFragment children (a category or album page with tabs): the
 * children start pages and downloads through it.
 */
public interface CategoryPageHost {

    DelegateFragment getHostFragment();

    void startFragment(Class<?> fragmentClass, Bundle args);

    void downloadMusicWithSelector(KGSong song, String savePath, boolean flag, DownloadTraceModel traceModel);
}
