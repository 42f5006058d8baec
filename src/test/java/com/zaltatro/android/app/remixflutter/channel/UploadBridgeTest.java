package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.idlefish.flutterboost.c_2;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.channel.proto.Events;
import com.zaltatro.common.environment.UserPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dart's upload calls: the file reaches the local upload server, and the upload's end reaches the upload sink. */
@RunWith(RobolectricTestRunner.class)
public class UploadBridgeTest {
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty("remix.http.base");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void anImageUploadReachesTheServerAndEndsOnTheUploadSink() throws Exception {
        Map<String, String> answers = new HashMap<>();
        answers.put("/get_authorization", "{\"status\":1,\"error_code\":0,\"data\":{\"authorization\":\"sig\"}}");
        answers.put("/upload", "{\"status\":1,\"error_code\":0,\"data\":{\"x-bss-bucket\":\"mixesimg\",\"x-bss-filename\":\"i.png\"}}");
        server = AccountBridgeTest.serve(answers);
        UserPrefs.setLoginAccount("lumen"); // the stored session's account, which the upload's authorization carries
        AppLaunch.start();
        List<Object> events = DartSide.listen("mixes.kugou.channel/upload");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("path", image.getPath());
        args.put("uniqueId", c_2.do__3().for__2().getContainer().getUniqueId());

        DartSide.call("uploadImageFile", args);
        DartSide.await(() -> events.size() >= 2);
        assertNotNull(AccountBridgeTest.request("/get_authorization"));
        assertTrue(AccountBridgeTest.request("/upload").length() > 16);
        Events.UploadFileEvent end = Events.UploadFileEvent.parseFrom((byte[]) events.get(events.size() - 1));
        assertTrue(end.getUploadEndEvent().getSuccess());
        assertTrue(end.getFileName().endsWith("/i.png"));
    }
}
