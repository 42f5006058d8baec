package com.zaltatro.android.app;

import android.content.Intent;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;

/** Takes the user back to the main page from a page of the frame. */
public class ActivityLauncher {

    /**
     * Brings the main page to the front over the pages opened since; finish also closes the page
     * that asks.
     */
    public static void launch(DelegateFragment fragment, boolean finish) {
        if (fragment == null) {
            return;
        }
        ViewPagerFrameworkDelegate delegate = fragment.getDelegate();
        if (delegate != null) {
            delegate.showFragment(delegate.getMainContainer(), true);
        }
        if (finish) {
            fragment.finish();
        }
    }

    /**
     * Opens the choice of what to scan for local songs; fromLocalMusic marks a local music page as
     * the entry (from type 1), and the page's source path goes with it.
     */
    public static void startScan(DelegateFragment fragment, boolean fromLocalMusic) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), ScanTypeFragment.class);
        intent.putExtra("from_type", fromLocalMusic ? 1 : 0);
        intent.putExtra("key_scan_source_path", fragment.getSourcePath());
        fragment.startActivity(intent);
    }

    /** The main page comes to the front before the caller starts it anew. */
    public static void prepareForMain(DelegateFragment fragment, boolean finish) {
        launch(fragment, finish);
    }
}
