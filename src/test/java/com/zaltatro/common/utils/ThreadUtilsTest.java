package com.zaltatro.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    @Test
    public void workTakenFromAWorkerRunsOnTheMainThread() throws Exception {
        AtomicReference<Looper> ranOn = new AtomicReference<>();
        CountDownLatch posted = new CountDownLatch(1);
        ThreadUtils.runOnWorkerThread(() -> {
            assertTrue(!ThreadUtils.isMainThread());
            ThreadUtils.runOnMainThread(() -> ranOn.set(Looper.myLooper()));
            posted.countDown();
        });
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertEquals(Looper.getMainLooper(), ranOn.get());

        StringBuilder order = new StringBuilder();
        ThreadUtils.runOnMainThread(() -> order.append("now"));
        order.append(",after");
        assertEquals("now,after", order.toString());
    }
}
