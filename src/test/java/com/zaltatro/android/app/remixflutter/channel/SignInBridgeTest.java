package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.idlefish.flutterboost.c_2;
import com.idlefish.flutterboost.e;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.channel.proto.Login;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Dart's sign-in calls: the sign-in services are not rebuilt, so each answers and nobody gets signed in. */
@RunWith(RobolectricTestRunner.class)
public class SignInBridgeTest {
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty("remix.http.base");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void signInCallsAnswerAndNobodyIsSignedIn() throws Exception {
        server = AccountBridgeTest.serve(Collections.emptyMap());
        AppLaunch.start();
        DartSide.call("logout", null).get();
        // Dart's sign-in page over the main screen
        e.routeFor(e.b_2.break__2).a(e.b_2.break__2, new HashMap<>(), 0, new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        String page = c_2.do__3().for__2().getContainer().getUniqueId();
        Map<String, Object> onPage = Collections.singletonMap("uniqueId", page);

        Base.RequestBase base = Base.RequestBase.newBuilder().setUniqueId(page).build();

        // the partner sign-ins fail at their SDK stand-ins, and the account server's sign-in can't be made
        DartSide.call("qqLogin", onPage);
        DartSide.call("weChatLogin", onPage);
        DartSide.call("accountToLogin", Login.AccountLoginRequest.newBuilder().setBase(base)
                .setUserId("13800000000").setPassword("secret").build().toByteArray());
        DartSide.call("postToLogin", Login.PhoneMsgLoginRequest.newBuilder().setBase(base)
                .setPhone("13800000000").setVCode("1234").build().toByteArray());
        Map<String, Object> code = new HashMap<>(onPage);
        code.put("mobile", "13800000000");
        assertEquals(Collections.singletonMap("status", 1), DartSide.call("getMessageCode", code).get());
        assertNotNull(AccountBridgeTest.request("/v1/send_mobile_code"));
        DartSide.await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, DartSide.call("isLogin", null).get());
    }

    /** A sign-in by code or by password that ends in a network error answers Dart's page, which stops waiting. */
    @Test
    public void signInEndingInANetworkErrorAnswersThePage() throws Exception {
        server = AccountBridgeTest.serve(Collections.emptyMap());
        AppLaunch.start();
        DartSide.call("logout", null).get();
        e.routeFor(e.b_2.break__2).a(e.b_2.break__2, new HashMap<>(), 0, new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        Base.RequestBase base = Base.RequestBase.newBuilder().setUniqueId(DartSide.pageId()).build();

        Object byCode = DartSide.call("accountToLogin", Login.AccountLoginRequest.newBuilder().setBase(base)
                .setUserId("13800000000").setPassword("1234").build().toByteArray()).get();
        assertEquals(-1, Login.PhoneMsgLoginResponse.parseFrom((byte[]) byCode).getBase().getErrorCode());
        Object byPassword = DartSide.call("postToLogin", Login.PhoneMsgLoginRequest.newBuilder().setBase(base)
                .setPhone("13800000000").setVCode("secret").build().toByteArray()).get();
        assertEquals(-1, Login.PhoneMsgLoginResponse.parseFrom((byte[]) byPassword).getBase().getErrorCode());
    }
}
