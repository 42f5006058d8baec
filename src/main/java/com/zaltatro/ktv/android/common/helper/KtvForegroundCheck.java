/*
 * Reports whether the K-song part is in the foreground. This is true only when FragmentLauncher's
 * current fragment is a KtvBaseFragment; a null current fragment gives false.
 */
package com.zaltatro.ktv.android.common.helper;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;

public class KtvForegroundCheck {

    /**
     * 判断KTV是否在前台
     */
    public static boolean isKtvFragmentShowing() {
        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment != null && fragment instanceof KtvBaseFragment) {
            return true;
        }
        return false;
    }

}
