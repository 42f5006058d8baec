package com.zaltatro.fanxing.base;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * Base of the live module's fragments. A fragment registered with its BaseActivity
 * (registerKeyEvent) sees the activity's key presses before the activity does.
 */
public class BaseFragment extends Fragment {

    /** Returns true to consume the key press; the default leaves it to the activity. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
