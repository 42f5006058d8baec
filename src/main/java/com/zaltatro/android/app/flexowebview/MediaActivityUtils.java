/*
 * Helpers that make sure a delegate fragment runs inside MediaActivity, and that pick which
 * fragment to act on.
 */
package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;

public class MediaActivityUtils {
    public static boolean ensureMediaActivity(DelegateFragment fragment) {
        if (fragment == null)
            return false;
        
        Activity activity = fragment.getActivity();
        // A null activity counts as true; any other activity that is not a MediaActivity starts
        // MediaActivity and returns false.
        if (activity != null && !(activity instanceof MediaActivity)) {
            Intent intent = new Intent(activity, MediaActivity.class);
            activity.startActivity(intent);
            return false;
        }
        
        return true;
    }
    
    public static AbsFrameworkFragment chooseFragment(boolean useDelegate, DelegateFragment fragment) {
        // Falls back to the launcher's current fragment when useDelegate is false or the fragment
        // is null.
        return fragment != null && useDelegate ? fragment : FragmentLauncher.getCurrentFragment();
    }
}
