/*
 * Base for delegates tied to a MineProgramListenUpdateFragment: it holds that fragment with a
 * shared load flag, title and selected index (-1 until set), and resolves the activity through the
 * fragment's context.
 */
package com.zaltatro.android.audiobook.detail;

import com.zaltatro.android.audiobook.asset.MineProgramListenUpdateFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;

public abstract class AudiobookBaseDelegate {

    protected MineProgramListenUpdateFragment fragment;
    protected boolean hasLoaded = false;
    protected String title;
    protected int selectedIndex = -1;

    public AudiobookBaseDelegate(MineProgramListenUpdateFragment fragment) {
        this.fragment = fragment;
    }

    public AbsBaseActivity getActivity() {
        return fragment.getContext();
    }
}
