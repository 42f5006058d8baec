package com.zaltatro.android.albumsquare.square.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The big like heart of the photo detail page. */
@RunWith(RobolectricTestRunner.class)
public class LikeAnimationView2Test {

    /** Unliking shows the plain heart at once: no like run plays, so the view stays shown. */
    @Test
    public void unlikingPlaysNoLikeRun() {
        LikeAnimationView2 heart = new LikeAnimationView2(RuntimeEnvironment.getApplication(), null);
        heart.setLike(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, heart.getVisibility());
    }
}
