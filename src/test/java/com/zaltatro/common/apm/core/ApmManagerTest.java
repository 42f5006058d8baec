package com.zaltatro.common.apm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.datacollect.base.core.StatsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An APM measurement of a timed action is sent with its duration, params and state. */
@RunWith(RobolectricTestRunner.class)
public class ApmManagerTest {
    @Test
    public void timedActionIsSentWithItsDuration() throws Exception {
        ApmManager apm = ApmManager.getInstance();
        try (StatsServer server = new StatsServer()) {
            apm.setStartTime("40448", 1_000L);
            apm.addParam("40448", "te", "E5");
            apm.addParam("40448", "para", "tab");
            apm.setSuccess("40448", false);
            assertTrue(apm.isStarted("40448"));
            apm.recordDuration("40448", 1_350L);
            assertFalse(apm.isStarted("40448"));

            JSONObject sent = server.await(ApmManager.TYPE_APM, "type", "40448");
            assertNotNull(sent);
            assertEquals("350", sent.getString("datetime"));
            assertEquals("0", sent.getString("state"));
            assertEquals("E5", sent.getString("te"));
            assertEquals("tab", sent.getString("para"));
        }
    }
}
