package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playlist channel and a category page of it, opened as the app opens them. */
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

    @Test
    public void categoryPageBackButtonGoesBack() throws Exception {
        AppLaunch.start();
        shadowOf(Looper.getMainLooper()).idle();
        AbsFrameworkFragment tabs = FragmentLauncher.getCurrentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", 3);
        bundle.putString("category_name", "rock");
        tabs.startFragment(DiscoverySpecialSubNewFragment.class, bundle);
        shadowOf(Looper.getMainLooper()).idle();
        DiscoverySpecialSubNewFragment page = (DiscoverySpecialSubNewFragment) FragmentLauncher.getCurrentFragment();

        assertTrue(page.getTitleDelegate().getBackButton().performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tabs, FragmentLauncher.getCurrentFragment());
        assertFalse(page.isAdded());
    }
}
