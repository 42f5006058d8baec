package com.zaltatro.datacollect.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The data collect queue keeps its records while the server is down and sends them once it is back. */
@RunWith(RobolectricTestRunner.class)
public class FlowZoneUtilsTest {
    @Test
    public void keepsRecordsWhileServerIsDownAndSendsThemWhenBack() throws Exception {
        FlowZoneUtils queue = FlowZoneUtils.getInstance();
        try (StatsServer server = new StatsServer()) {
            queue.uploadNow();
            server.status = 503;
            queue.addEvent("1", "10033", Collections.singletonMap("svar1", "first"));
            queue.addEvent("1", "10033", Collections.singletonMap("svar1", "second"));

            assertFalse(queue.uploadNow());
            assertEquals(2, queue.getPendingCount());
            assertNull(server.await("1", "svar1", "first"));

            server.status = 200;
            assertTrue(queue.uploadNow());
            assertEquals(0, queue.getPendingCount());
            assertNotNull(server.await("1", "svar1", "first"));
            assertNotNull(server.await("1", "svar1", "second"));
        }
    }
}
