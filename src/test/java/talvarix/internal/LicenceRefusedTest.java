package talvarix.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelmelix.common.JniLicenceHelper;

@RunWith(RobolectricTestRunner.class)
public class LicenceRefusedTest {

    @Test
    public void refusedLicenceLeavesTheSdkUninitialised() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> lines = new ArrayList<>();
        Logger.setPrintCallback((level, tag, message) -> lines.add(tag + ": " + message));

        assertFalse(JniLicenceHelper.checkLisence());

        // every start is refused again; the permission is still recorded, no licence value is taken
        assertFalse(SdkEnv.init(context, false));
        assertFalse(SdkEnv.init(context, false));
        assertFalse(SdkEnv.isPermissionGranted());
        assertEquals("false", SdkEnv.getConfigValue("hasPermission"));
        assertNull(SdkEnv.licenceKey);
        assertNull(SdkEnv.licenceCode);
        assertNull(SdkEnv.getKcUrl());
        assertEquals("null", SdkEnv.getConfigValue("channel"));
        assertTrue(lines.toString(), lines.contains("SdkEnv: init JniEnv failed"));
    }
}
