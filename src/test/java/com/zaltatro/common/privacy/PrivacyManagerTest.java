package com.zaltatro.common.privacy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {

    @Test
    public void theAgreementSwitchIsKept() {
        PrivacyManager privacy = PrivacyManager.getInstance();
        assertFalse(privacy.isNewInstallPrevAgree(false));
        privacy.setNewInstallPrevAgree(true);
        assertTrue(privacy.isNewInstallPrevAgree(false));
        privacy.setNewInstallPrevAgree(false);
        assertFalse(privacy.isNewInstallPrevAgree(true));
    }
}
