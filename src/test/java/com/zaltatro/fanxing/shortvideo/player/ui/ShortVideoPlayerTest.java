package com.zaltatro.fanxing.shortvideo.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.fanxing.livelist.LiveListNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The short-video player that a page of the main screen opens lets its user leave it by back. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoPlayerTest {
    @Test
    public void backLeavesThePlayerWhileItsPlugInHasNotLoaded() throws Exception {
        MediaActivity main = AppLaunch.start();
        LiveListNavigator.openOpusList(FragmentLauncher.getCurrentFragment(), new Bundle());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShortVideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        ShortVideoPlayerActivity player = Robolectric.buildActivity(ShortVideoPlayerActivity.class, open).setup().get();

        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
