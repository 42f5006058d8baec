package com.brarofen.upgradesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageControllerTest {

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void upgradeRequestDescribesTheAppsOwnPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] apk = "PK\u0003\u0004 not really an apk".getBytes("UTF-8");
        File apkFile = File.createTempFile("base", ".apk");
        try (FileOutputStream out = new FileOutputStream(apkFile)) {
            out.write(apk);
        }
        byte[] cert = {0x30, (byte) 0x82, 0x01, 0x0a, 0x42};
        PackageInfo info = new PackageInfo();
        info.packageName = context.getPackageName();
        info.versionCode = 321;
        info.versionName = "3.2.1";
        info.signatures = new Signature[] {new Signature(cert)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Remix";
        info.applicationInfo.sourceDir = apkFile.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(info);

        JSONObject request = new JSONObject(new PackageController(context).getUpgradeRequestData());
        assertEquals(0, request.getJSONArray("sysApps").length());
        JSONObject app = request.getJSONArray("userApps").getJSONObject(0);
        assertEquals(context.getPackageName(), app.getString("packageName"));
        assertEquals("321", app.getString("versionCode"));
        assertEquals("3.2.1", app.getString("versionName"));
        assertEquals("Remix", app.getString("title"));
        assertEquals(md5(cert), app.getString("cerStrMd5"));
        assertEquals(md5(apk), app.getString("fileMd5"));
        assertEquals(android.os.Build.VERSION.SDK_INT, request.getInt("sdkVersion"));
    }
}
