package com.zaltatro.android.app.miniapp.api.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A mini app saves an image to the photo album. */
@RunWith(RobolectricTestRunner.class)
public class ImageApiTest {

    /** The mini app's own image is saved; a file of the host app's private storage is not. */
    @Test
    public void onlyTheMiniAppsOwnFilesReachThePhotoAlbum() throws Exception {
        AppLaunch.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        File own = write(new File(MiniAppUtils.extractDir + "app-a/poster.png"));
        File secret = write(new File(app.getFilesDir(), "account.png"));

        assertEquals("success", save(app, own));
        assertTrue(new File(MiniAppUtils.cameraDir + "poster.png").exists());
        assertEquals("fail", save(app, secret));
        assertFalse(new File(MiniAppUtils.cameraDir + "account.png").exists());
    }

    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0});
        out.close();
        return file;
    }

    private static String save(Application app, File file) throws Exception {
        final String[] answer = new String[1];
        IJSCallback callback = new IJSCallback() {
            @Override public void onSuccess(JSONObject json) { answer[0] = "success"; }
            @Override public void onFail() { answer[0] = "fail"; }
            @Override public void onFail(int error) { answer[0] = "fail"; }
            @Override public void onFail(String msg, int error) { answer[0] = "fail"; }
            @Override public void onComplete(String result) { }
            @Override public void callback(String key, JSONObject result) { }
        };
        new ImageApi(app).invoke("saveImageToPhotosAlbum",
                new JSONObject().put("filePath", file.getAbsolutePath()), callback);
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }
}
