package com.zaltatro.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelmelix.common.TalvaRixManager;

/** The dual-SIM SDK refuses to start without its licence; the app's SIM info then comes from the system. */
@RunWith(RobolectricTestRunner.class)
public class SimInfoLicenceRefusedTest {

    @Test
    public void refusedLicenceLeavesTheSimInfoToTheSystem() {
        Context context = RuntimeEnvironment.getApplication();

        assertFalse(TalvaRixManager.getInstance().init(context));

        SimInfoProvider provider = SimInfoProvider.getInstance(context);
        assertFalse(provider.isKingCardReady());
        assertNull(provider.getOrderCheckResult());

        // no SDK, no subscriptions and no phone permission: every field empty, not dual
        ImsiInfo info = provider.getSimInfo();
        assertEquals("", info.getImsi0());
        assertEquals("", info.getImsi1());
        assertEquals("", info.getDataState0());
        assertFalse(info.isDoubleSim());
    }
}
