package com.zaltatro.android.splash.oneshot;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The one-shot splash that hands over from the start-up splash to a spot of the first page. */
@RunWith(RobolectricTestRunner.class)
public class OneShotControllerTest {

    /** A page that is ready at once starts the hand-over before the overlay is shown: the overlay still comes up. */
    @Test
    public void anAnimationStartedRightAfterTheOverlayIsShownStillRuns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneShotController controller = OneShotController.getInstance();
        controller.showOneShot(activity);
        controller.startAnimate(new Rect(0, 300, 400, 500), null, null);

        CountDownLatch free = new CountDownLatch(1);
        controller.getHandler().post(free::countDown);
        assertTrue("the one-shot thread waits forever for an overlay that never comes",
                free.await(5, TimeUnit.SECONDS));
    }
}
