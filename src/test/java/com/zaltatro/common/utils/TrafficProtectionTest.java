package com.zaltatro.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.common.prefs.PreferenceManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The only-Wi-Fi switch keeps playback and preloading off mobile data, and only there. */
@RunWith(RobolectricTestRunner.class)
public class TrafficProtectionTest {

    private void connect(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onlyWifiBlocksMobileDataButNotWifi() {
        Context context = RuntimeEnvironment.getApplication();
        connect(context, ConnectivityManager.TYPE_MOBILE);
        assertTrue(NetworkUtils.isTrafficAllowed(context));

        PreferenceManager2.getInstance().putBoolean("onlyWifi", true);
        assertTrue(DisplayUtils.isTrafficProtected(context));
        assertFalse(DisplayUtils.canPreload());

        connect(context, ConnectivityManager.TYPE_WIFI);
        assertFalse(DisplayUtils.isTrafficProtected(context));
    }
}
