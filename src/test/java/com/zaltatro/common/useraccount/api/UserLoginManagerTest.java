package com.zaltatro.common.useraccount.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.event.EventUserLogin;
import com.zaltatro.common.userinfo.session.LoginHelper;

import de.greenrobot.event.EventBus;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Sign-ins through UserLoginManager against a local account server, and the sign-out that clears them. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginManagerTest {
    private HttpServer server;
    private volatile String askedPath;
    private final CountDownLatch ended = new CountDownLatch(1);

    public void onEvent(EventUserLogin event) {
        if (event.getState() == EventUserLogin.STATE_END) {
            ended.countDown();
        }
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        System.clearProperty(c.t.BASE_SETTING);
        server.stop(0);
    }

    @Test
    public void tokenLoginIsKeptAndLogoutClearsIt() throws Exception {
        tokenLoginAnswered("{\"status\":1,\"error_code\":0,\"data\":{\"userid\":1234,\"username\":\"u1234\","
                + "\"nickname\":\"Nick\",\"token\":\"fresh-token\"}}");

        assertEquals("/v5/login_by_token", askedPath);
        assertTrue(UserPrefs.isLogin());
        assertEquals(1234L, UserPrefs.getValidUserId());
        assertEquals("Nick", UserPrefs.getNickname());
        assertEquals("fresh-token", LoginHelper.getInstance().getUserInfoFromToken().token);

        // logging out clears the session; the cached token goes on the background thread
        LoginHelper.getInstance().clearLoginState();
        long deadline = System.currentTimeMillis() + 30000;
        while (UserPrefs.getValidUserId() != 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(0L, UserPrefs.getValidUserId());
        assertTrue(TextUtils.isEmpty(UserPrefs.getNickname()));
    }

    @Test
    public void refusedLoginSignsOut() throws Exception {
        UserPrefs.setLoggedIn(true);
        UserPrefs.setUserId(99);

        tokenLoginAnswered("{\"status\":0,\"error_code\":20017,\"data\":{}}");

        assertFalse(UserPrefs.isLogin());
        assertEquals(0L, UserPrefs.getUserId());
    }

    private void tokenLoginAnswered(String answer) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            askedPath = exchange.getRequestURI().getPath();
            byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        System.setProperty(c.t.BASE_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        ConfigManager.getInstance().applyConfig(new JSONObject()
                .put(ConfigKeys.LOGIN_ENCRYPT_KEY.name, "0123456789abcdef")
                .put(ConfigKeys.USER_ENCRYPT_KEY.name, "fedcba9876543210"));
        EventBus.getDefault().register(this);

        new UserLoginManager("test").login(true, 2, "u1234", "1234", "old-token", KGCommonApplication.getContext());
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }
}
