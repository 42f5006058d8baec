package com.zaltatro.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreTest {

    @Test
    public void valuesAreKeptOnDisk() throws Exception {
        File dir = new LocalFile(RuntimeEnvironment.getApplication().getFilesDir(), "kv_test");
        KeyValueStore store = KeyValueStore.open(dir);
        store.put("name", "remix");
        store.put("json", new JSONObject().put("n", 2));

        KeyValueStore reopened = new KeyValueStore(dir, Long.MAX_VALUE, Integer.MAX_VALUE);
        assertEquals("remix", reopened.getString("name"));
        assertEquals(2, reopened.getJson("json").getInt("n"));
        assertTrue(reopened.remove("name"));
        assertNull(store.getString("name"));

        // a store limited to two entries drops the one used least lately
        KeyValueStore small = new KeyValueStore(new File(dir, "small"), Long.MAX_VALUE, 2);
        small.put("a", "1");
        new File(new File(dir, "small"), Md5Utils.getMd5("a")).setLastModified(1000);
        small.put("b", "2");
        small.put("c", "3");
        assertFalse(small.containsKey("a"));
        assertEquals("3", small.getString("c"));
    }
}
