package com.zaltatro.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbstractConfigManagerTest {

    private static class Manager extends AbstractConfigManager {
        boolean updatesAllowed = true;

        @Override
        protected Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        protected String getConfigName() {
            return "config_test";
        }

        @Override
        protected boolean isUpdateAllowed() {
            return updatesAllowed;
        }
    }

    @Test
    public void valuesAreReadByKeyWithTheDefaultWhenUnset() throws Exception {
        Manager manager = new Manager();
        assertEquals(7, manager.getInt(ConfigKeys.ACK_RETRY_TIME, 7));
        assertTrue(manager.getBoolean(ConfigKeys.ACK_URL, true));

        JSONObject update = new JSONObject().put(ConfigKeys.ACK_RETRY_TIME.name, "3")
                .put(ConfigKeys.ACK_URL.name, "http://127.0.0.1/ack").put("switch_on", 1).put("switch_text", "yes");
        assertTrue(manager.applyConfig(update));
        assertEquals(3, manager.getInt(ConfigKeys.ACK_RETRY_TIME, 7));
        assertEquals("http://127.0.0.1/ack", manager.getString(ConfigKeys.ACK_URL));
        assertTrue(manager.getBoolean(new ConfigKey("switch_on"), false));
        assertFalse(manager.getBoolean(new ConfigKey("switch_text"), false));

        // the update was kept in the manager's file: a new manager reads it back
        assertEquals(3, new Manager().getInt(ConfigKeys.ACK_RETRY_TIME, 7));

        Manager refusing = new Manager();
        refusing.updatesAllowed = false;
        assertFalse(refusing.applyConfig(new JSONObject().put(ConfigKeys.ACK_RETRY_TIME.name, "9")));
        assertEquals(3, refusing.getInt(ConfigKeys.ACK_RETRY_TIME, 7));
    }
}
