package com.zaltatro.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A permission asked through KGPermission: denied by the user, then granted. */
@RunWith(RobolectricTestRunner.class)
public class KGPermissionTest {

    private final List<?>[] granted = new List<?>[1];
    private final List<?>[] denied = new List<?>[1];

    private PermissionActivity ask(Activity activity) {
        granted[0] = null;
        denied[0] = null;
        KGPermission.with(activity).runtime().permission(Manifest.permission.CAMERA)
                .onGranted(data -> granted[0] = data)
                .onDenied(data -> denied[0] = data)
                .start();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, next).create().get();
    }

    @Test
    public void requestReachesDeniedThenGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] camera = {Manifest.permission.CAMERA};

        ask(activity).onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), denied[0]);
        assertNull(granted[0]);

        PermissionActivity second = ask(activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        second.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), granted[0]);
        assertNull(denied[0]);
    }
}
