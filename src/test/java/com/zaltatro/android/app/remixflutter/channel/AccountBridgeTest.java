package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.idlefish.flutterboost.c_2;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.remixflutter.channel.proto.Login;
import com.zaltatro.common.base.FragmentLauncher;
import java.util.HashMap;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;
import com.zaltatro.common.youngmode.YoungModePrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dart's account, children-mode, permission and debug calls, for the user who signed in before. */
@RunWith(RobolectricTestRunner.class)
public class AccountBridgeTest {
    /** What the local server got: each request's path and body. */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** A local server that answers each path with the JSON of the first matching ending (else a plain success). */
    static HttpServer serve(Map<String, String> answers) throws Exception {
        requests.clear();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String json = "{\"status\":1,\"error_code\":0,\"data\":{}}";
            for (Map.Entry<String, String> answer : answers.entrySet()) {
                if (path.endsWith(answer.getKey())) {
                    json = answer.getValue();
                }
            }
            byte[] reply = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("remix.http.base", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    static String request(String pathEnd) {
        for (String request : requests) {
            if (request.split(" ")[0].endsWith(pathEnd)) {
                return request;
            }
        }
        return null;
    }

    @After
    public void stop() {
        System.clearProperty("remix.http.base");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void theSignedInUserChangesHisNicknameThenLogsOut() throws Exception {
        server = serve(Collections.emptyMap());
        AppLaunch.start();
        assertEquals(true, DartSide.call("isLogin", null).get());

        Map<String, Object> change = Collections.singletonMap("nickname", "Lumen");
        assertEquals(1, new JSONObject((String) DartSide.call("updateMyInfo", change).get()).getInt("status"));
        assertTrue(request("/update_user_info").contains("\"nickname\":\"Lumen\""));
        JSONObject info = new JSONObject((String) DartSide.call("getUserInfo", null).get()).getJSONObject("data");
        assertEquals("Lumen", info.getString("nickName"));
        assertEquals("10001", info.getString("userId"));

        assertEquals(true, DartSide.call("logout", null).get());
        assertEquals(false, DartSide.call("isLogin", null).get());
    }

    @Test
    public void childrenModeKeepsItsPasswordUntilItIsTurnedOff() throws Exception {
        server = serve(Collections.singletonMap("/edit_teenager_status", "{\"status\":1,\"error_code\":0,\"data\":\"\"}"));
        AppLaunch.start();
        Map<String, Object> password = Collections.singletonMap("password", "2468");

        Base.SimpleResponse on = Base.SimpleResponse.parseFrom((byte[]) DartSide.call("ableChildrenMode", password).get());
        assertEquals(1, on.getBase().getStatus());
        assertTrue(request("/edit_teenager_status").contains("\"action\":\"add\""));
        String stored = YoungModePrefs.getInstance().getParentalPatternPwdCloud();
        assertEquals(32, stored.length());
        assertTrue(request("/edit_teenager_status").contains(stored));

        DartSide.call("disableChildrenMode", password).get();
        assertEquals("", YoungModePrefs.getInstance().getParentalPatternPwdCloud());
    }

    @Test
    public void permissionsAndDebugSwitchesAnswerTheirState() throws Exception {
        AppLaunch.start();
        assertEquals(false, DartSide.call("hasStoragePermission", null).get());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(true, DartSide.call("hasStoragePermission", null).get());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(false, DartSide.call("hasStoragePermission", null).get());

        DartSide.call("switchLongConnection", true).get();
        assertEquals(true, DartSide.call("isDebugLongConnection", null).get());
        DartSide.call("switchLongConnection", false).get();
        assertEquals(false, DartSide.call("isDebugLongConnection", null).get());
        DartSide.call("enableAck", false).get();
        assertEquals(true, DartSide.call("isDisableAck", null).get());
        DartSide.call("enableAck", true).get();
        assertFalse((Boolean) DartSide.call("isDisableAck", null).get());
    }

    @Test
    public void childrenModeStatusUnbindRealNameAndSettingsAnswer() throws Exception {
        Map<String, String> answers = new HashMap<>();
        answers.put("/get_teenager_status", "{\"status\":1,\"error_code\":0,\"data\":{\"status\":1,\"pwd\":\"p1\","
                + "\"expired_at\":99,\"is_user_dev\":1}}");
        answers.put("/unbind_account", "{\"status\":0,\"data\":\"bad code\"}");
        server = serve(answers);
        MediaActivity main = AppLaunch.start();
        Login.ChildrenModeStatusResponse status = Login.ChildrenModeStatusResponse.parseFrom(
                (byte[]) DartSide.call("getChildrenModeStatus", null).get());
        assertEquals(1, status.getStatus());
        assertEquals(Collections.singletonList("p1"), status.getPwdListList());
        assertEquals(99, status.getExpiredTime());
        assertEquals("", DartSide.call("getChildrenConfigValue", null).get());

        String page = c_2.do__3().for__2().getContainer().getUniqueId();
        Base.RequestBase base = Base.RequestBase.newBuilder().setUniqueId(page).build();
        Base.SimpleResponse unbind = Base.SimpleResponse.parseFrom((byte[]) DartSide.call("unbindPhone", Login.UnbindPhoneRequest
                .newBuilder().setBase(base).setPhone("13800000000").setVCode("1234").setUserId("10001").build().toByteArray()).get());
        assertEquals("bad code", unbind.getBase().getErrorMsg());
        assertNotNull(request("/unbind_account"));

        DartSide.call("toPermissionSetting", Collections.singletonMap("uniqueId", page)).get();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        DartSide.call("toRealAuth", Base.SimpleRequest.newBuilder().setBase(base).build().toByteArray());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FragmentLauncher.getTopFragment() instanceof AbsBaseFlexoWebFragment);
    }

    @Test
    public void aNewAvatarIsUploadedAndThePagesHearOfIt() throws Exception {
        server = serve(Collections.singletonMap("/upload_image",
                "{\"status\":1,\"error_code\":0,\"data\":{\"key\":\"pic-key\",\"url\":\"http://127.0.0.1/a.jpg\"}}"));
        MediaActivity main = AppLaunch.start();
        List<Object> changes = DartSide.listenEvents("userInfoChange");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DartSide.call("changeUserIcon", Collections.singletonMap("uniqueId", c_2.do__3().for__2().getContainer().getUniqueId()));
        shadowOf(Looper.getMainLooper()).idle();
        // the host's part: the album hands back the picked photo, then the crop screen its crop
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent("inline-data").putExtra("data", photo.getPath()));
        DartSide.await(() -> !changes.isEmpty());
        assertNotNull(request("/upload_image"));
        assertTrue(request("/update_user_info").contains("pic-key"));
    }
}
