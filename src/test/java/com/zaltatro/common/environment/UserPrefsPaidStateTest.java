package com.zaltatro.common.environment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paid states come from what the account stored: nothing stored is unpaid, with ads. */
@RunWith(RobolectricTestRunner.class)
public class UserPrefsPaidStateTest {

    @Test
    public void unpaidUntilAPaidVipTypeIsStored() {
        assertFalse(UserPrefs.isVipUser());
        assertFalse(UserPrefs.isAdFree());
        assertFalse(UserPrefs.isMusicPackUser());

        CommonStats.getInstance().put(25, 5);
        assertFalse(UserPrefs.isVipUser());
        CommonStats.getInstance().put(25, 1);
        assertTrue(UserPrefs.isVipUser());
        assertTrue(UserPrefs.isAdFree());
    }
}
