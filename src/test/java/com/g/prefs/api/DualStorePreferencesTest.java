package com.g.prefs.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DualStorePreferencesTest {

    @Test
    public void valueKeptInBothStoresIsReadBackWhenOneIsLost() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        DualStorePreferences prefs = new DualStorePreferences(context, "dualtest", "ids", false, false);
        prefs.putString("uid", "u-42");
        prefs.commit();

        // the next start brings the external copy in line with the app's store
        DualStorePreferences next = new DualStorePreferences(context, "dualtest", "ids", false, false);
        // the app's own store is lost: the external copy answers
        context.getSharedPreferences("ids", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("u-42", next.getString("uid"));

        // and a later start copies it back into the app's store
        new DualStorePreferences(context, "dualtest", "ids", false, false);
        assertEquals("u-42", context.getSharedPreferences("ids", Context.MODE_PRIVATE).getString("uid", ""));
    }

    @Test
    public void flagStoredByKeyIsReadBackByKey() {
        StoreDirectory dir = new StoreDirectory(RuntimeEnvironment.getApplication().getCacheDir() + "/flagtest");
        dir.openPreferences("flags", 0).edit().putBoolean("shown", true).commit();
        assertTrue(dir.openPreferences("flags", 0).getBoolean("shown", false));
    }
}
