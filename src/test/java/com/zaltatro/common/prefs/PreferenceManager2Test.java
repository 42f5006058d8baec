package com.zaltatro.common.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManager2Test {

    @Test
    public void valuesWrittenAreReadBackByANewManager() {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        prefs.putString("user_data_json", "{\"a\":1}");
        prefs.setUserId(42);
        prefs.setFollowedSingerSynced(true);
        String uuid = prefs.getUuid();

        PreferenceManager2 again = new PreferenceManager2(RuntimeEnvironment.getApplication());
        assertEquals("{\"a\":1}", again.getString("user_data_json", ""));
        assertEquals(42, again.getUserId());
        assertTrue(again.isFollowedSingerSynced());
        assertEquals(uuid, again.getUuid());
        assertEquals(32, uuid.length());

        again.remove("user_data_json");
        assertEquals("none", prefs.getString("user_data_json", "none"));
        assertFalse(new PreferenceManager2(RuntimeEnvironment.getApplication()).isShortVideoEnabled());
    }
}
