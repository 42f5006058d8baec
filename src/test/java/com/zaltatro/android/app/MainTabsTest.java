package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.additionalui.playingbar.BottomTabView;
import com.zaltatro.android.app.remixflutter.FlutterConstants;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.TabAnimationView;
import com.zaltatro.common.environment.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** Each tab of the main screen's tab bar opens its page in the main page's pager. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private static final String[] ROUTES = {FlutterConstants.TabIdentifiers.HOME_TAB,
            FlutterConstants.TabIdentifiers.DYNAMIC_TAB, FlutterConstants.TabIdentifiers.MINE_TAB};

    @Test
    public void eachTabOpensItsPage() {
        UserPrefs.setLoggedIn(true);
        UserPrefs.setUserId(10001);
        ActivityController<MediaActivity> screen = Robolectric.buildActivity(MediaActivity.class).setup();
        MediaActivity main = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        MainFragmentContainer container = (MainFragmentContainer) FragmentLauncher.getCurrentFragment();

        List<View> tabs = new ArrayList<View>();
        findTabs(main.getWindow().getDecorView(), false, tabs);
        assertEquals(ROUTES.length, tabs.size());
        for (int tab : new int[] {2, 1, 0}) {
            assertTrue(tabs.get(tab).performClick());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, container.getCurrentTabIndex());
            Fragment page = container.getCurrentFragment();
            assertEquals(ROUTES[tab], page.getArguments().getString(FlutterContainerFragment.urlArgKey));
            assertTrue(((FlutterContainerFragment) page).getFlutterFragment().isAdded());
            assertTrue(page.getView().getGlobalVisibleRect(new Rect()));
            for (int other = 0; other < ROUTES.length; other++) {
                if (other != tab) {
                    assertFalse(tabs.get(other).isSelected());
                }
            }
            assertTrue(tabs.get(tab).isSelected());
        }
        screen.pause().stop().destroy();
    }

    private static void findTabs(View view, boolean inBar, List<View> tabs) {
        if (inBar && view instanceof TabAnimationView) {
            tabs.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findTabs(((ViewGroup) view).getChildAt(i), inBar || view instanceof BottomTabView, tabs);
            }
        }
    }
}
