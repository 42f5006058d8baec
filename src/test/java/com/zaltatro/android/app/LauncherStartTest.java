package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.FlutterConstants;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userinfo.session.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The manifest's launcher activity runs its splash and opens the main screen, which starts. Each screen it shows is
 * written as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {

    @Test
    public void launcherOpensTheMainScreen() throws Exception {
        MediaActivity main = AppLaunch.start();
        writePng(AppLaunch.splash, "splash");
        assertFalse(main.isFinishing());
        // the frame shows the main page, its home tab in front
        assertTrue(FragmentLauncher.getCurrentFragment() instanceof MainFragmentContainer);
        MainFragmentContainer tabs = (MainFragmentContainer) FragmentLauncher.getCurrentFragment();
        assertTrue(tabs.getView().isAttachedToWindow());
        Fragment home = tabs.getCurrentFragment();
        assertTrue(home instanceof FlutterContainerFragment);
        assertEquals(FlutterConstants.TabIdentifiers.HOME_TAB,
                home.getArguments().getString(FlutterContainerFragment.urlArgKey));
        assertTrue(home.getView().isShown());
        // the Flutter bridge is up: Flutter pages reach the app's handler
        DartSide.handlerOf(DartSide.MAIN_CHANNEL);
        writePng(main, "main");
    }

    @Test
    public void settingsOfAnOlderVersionMoveIntoTheAppsPreferences() throws Exception {
        Set<String> words = new HashSet<>(Arrays.asList("blue", "hour"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("search_history", words).commit();
        AppLaunch.start();
        SharedPreferences prefs = PreferenceManager2.getInstance().getSharedPreferences();
        assertEquals(words, prefs.getStringSet("search_history", null));
    }

    @Test
    public void withoutSignedInUserTheSignInPageOpensOverTheTabs() {
        // the session keeps no user (another test may have signed one in)
        LoginHelper.getInstance().saveLoginToken("", 0);
        AppLaunch.linkSupportProcess();
        ActivityController<MediaActivity> screen = Robolectric.buildActivity(MediaActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment front = FragmentLauncher.getCurrentFragment();
        assertTrue(front instanceof FlutterContainerFragment);
        assertEquals(FlutterConstants.TabIdentifiers.LOGIN,
                front.getArguments().getString(FlutterContainerFragment.urlArgKey));
        assertTrue(FragmentLauncher.getDelegate(FragmentLauncher.MAIN_TASK).getPreviousFragment()
                instanceof MainFragmentContainer);
        screen.pause().stop().destroy();
    }

    private static void writePng(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
