package com.zaltatro.android.app.miniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A mini app's route opens its page. */
@RunWith(RobolectricTestRunner.class)
public class MiniAppLauncherTest {

    /** A route of type 2 that a link hands in, with no open parameters, opens the app's page at the route. */
    @Test
    public void aLinkedPageRouteOpensItsPage() throws Exception {
        AppLaunch.start();
        String route = "kmain://miniapp/route?type=2&path=index";
        assertTrue(MiniAppLauncher.openRoute(route));
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(page);
        AppRouteEntity entity = page.getParcelableExtra("app_route_entity");
        assertEquals(route, entity.getAppPath());
    }
}
