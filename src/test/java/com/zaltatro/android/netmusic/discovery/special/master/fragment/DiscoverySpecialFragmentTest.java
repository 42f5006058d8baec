package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playlist channel, opened as the mine list's entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverySpecialFragmentTest {

    @Test
    public void titleBackButtonGoesBack() throws Exception {
        AppLaunch.start();
        shadowOf(Looper.getMainLooper()).idle();
        AbsFrameworkFragment tabs = FragmentLauncher.getCurrentFragment();
        tabs.startFragment(DiscoverySpecialFragment.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        DiscoverySpecialFragment channel = (DiscoverySpecialFragment) FragmentLauncher.getCurrentFragment();

        assertTrue(channel.getTitleDelegate().getBackButton().performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tabs, FragmentLauncher.getCurrentFragment());
        assertFalse(channel.isAdded());
    }
}
