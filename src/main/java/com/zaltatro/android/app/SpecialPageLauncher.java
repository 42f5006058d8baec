package com.zaltatro.android.app;

import android.os.Bundle;

import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.common.base.FragmentLauncher;

/**
 * Opens a playlist's detail page over the page in front, by its special id and its global
 * collection id, telling the page where it was opened from.
 */
final class SpecialPageLauncher {
    private SpecialPageLauncher() {
    }

    static void open(int specialId, String globalCollectionId, String sourcePage, Bundle extras) {
        Bundle args = extras == null ? new Bundle() : extras;
        args.putInt("specialid", specialId);
        args.putString("global_collection_id", globalCollectionId);
        args.putString("source_page", sourcePage);
        args.putBoolean("flag_new_instance", true);
        FragmentLauncher.startFragment(SpecialDetailFragment.class, args);
    }
}
