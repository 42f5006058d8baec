package com.zaltatro.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.environment.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** A page opened through the main screen's frame shows over the tabs with its arguments, and back returns. */
@RunWith(RobolectricTestRunner.class)
public class FragmentNavigationTest {

    public static class DetailPage extends DelegateFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void openedPageShowsAndBackReturns() {
        UserPrefs.setLoggedIn(true);
        UserPrefs.setUserId(10001);
        ActivityController<MediaActivity> screen = Robolectric.buildActivity(MediaActivity.class).setup();
        MediaActivity main = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        AbsFrameworkFragment tabs = FragmentLauncher.getCurrentFragment();
        assertTrue(tabs instanceof MainFragmentContainer);

        Bundle args = new Bundle();
        args.putString("title", "detail");
        FragmentLauncher.startFragment(DetailPage.class, args);
        shadowOf(Looper.getMainLooper()).idle();
        AbsFrameworkFragment top = FragmentLauncher.getCurrentFragment();
        assertTrue(top instanceof DetailPage);
        assertEquals("detail", top.getArguments().getString("title"));
        assertTrue(top.getView().isAttachedToWindow());
        assertTrue(top.isFragmentFirstStartInvoked());

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tabs, FragmentLauncher.getCurrentFragment());
        assertFalse(top.isAdded());
        assertFalse(main.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void loaderWaitingForATabNeverShownGoesOnOnceTheScreenCloses() throws Exception {
        ActivityController<MediaActivity> screen = Robolectric.buildActivity(MediaActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AbsFrameworkFragment unseen = ((MainFragmentContainer) FragmentLauncher.getCurrentFragment()).getMineFragment();
        assertFalse(unseen.isFragmentFirstStartInvoked());
        Thread loader = new Thread(unseen::waitForFragmentFirstStart);
        loader.setDaemon(true);
        loader.start();
        screen.pause().stop().destroy();
        loader.join(5000);
        assertFalse(loader.isAlive());
    }
}
