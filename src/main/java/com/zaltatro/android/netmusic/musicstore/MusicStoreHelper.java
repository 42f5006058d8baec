package com.zaltatro.android.netmusic.musicstore;

import android.app.Activity;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;

/** Opens the music store (the album and concert page) over the page now shown. */
public class MusicStoreHelper {

    public static void open(Activity activity) {
        AbsFrameworkFragment current = FragmentLauncher.getCurrentFragment();
        if (activity == null || current == null) {
            return;
        }
        NavigationUtils.openAlbumConcert(current, null);
    }
}
