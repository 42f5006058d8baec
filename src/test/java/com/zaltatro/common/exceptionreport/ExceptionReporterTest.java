package com.zaltatro.common.exceptionreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.datacollect.base.core.StatsServer;
import com.zaltatro.datacollect.net.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An exception handed to ExceptionReporter is stored, and sent once the server takes it. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionReporterTest {
    @Test
    public void exceptionIsStoredThenSent() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        ExceptionReporter reporter = ExceptionReporter.getInstance();
        try (StatsServer server = new StatsServer()) {
            server.status = 503;
            reporter.report(11920391, new IllegalStateException("player lost"));
            assertFalse(reporter.sendStoredNow());
            assertEquals(1, reporter.getStored().length);

            server.status = 200;
            assertTrue(reporter.sendStoredNow());
            assertEquals(0, reporter.getStored().length);
            JSONObject sent = server.await(ExceptionReporter.TYPE_EXCEPTION, "code", "11920391");
            assertNotNull(sent);
            assertTrue(sent.getString("msg").contains("IllegalStateException: player lost"));
        }
    }
}
