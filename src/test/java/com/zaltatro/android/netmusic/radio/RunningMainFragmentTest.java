package com.zaltatro.android.netmusic.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.prefs.AudioEffectPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The running page in its runner mode, on a phone with the sports permission page. */
@RunWith(RobolectricTestRunner.class)
public class RunningMainFragmentTest {

    @Test
    public void theRunnerHelpEntryOpensThePermissionPage() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        AppLaunch.start();
        AudioEffectPreferences.getInstance().setRunnerModeSelected(true);
        AudioEffectPreferences.getInstance().setRunnerTipShown(true);
        FragmentLauncher.startFragment(RunningMainFragment.class, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        RunningMainFragment page = (RunningMainFragment) FragmentLauncher.getCurrentFragment();

        // the tabs (and their red dot) were never built in runner mode; the help entry still works
        assertTrue(page.getView().findViewById(R.id.j3g).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RunModePreference.getInstance().isRunOppoShowDot());
        assertTrue(FragmentLauncher.getCurrentFragment() != page);
    }
}
