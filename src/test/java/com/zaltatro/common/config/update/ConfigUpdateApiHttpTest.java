package com.zaltatro.common.config.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import c.s;
import c.t;

/** The app's Retrofit layer sends ConfigUpdateApi's request to a local server and parses its JSON. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateApiHttpTest {
    private HttpServer server;
    private volatile String lastQuery;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config/v1/update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastQuery = exchange.getRequestURI().getQuery();
                reply(exchange, 200, "{\"status\":1,\"errcode\":0,\"data\":{\"need_next_time\":true,\"cursor_id\":42,\"profile\":\"p\"}}");
            }
        });
        server.createContext("/config/v1/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 500, "{\"error\":\"down\"}");
            }
        });
        server.start();
        System.setProperty(t.BASE_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(t.BASE_SETTING);
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static ConfigUpdateApi api(String url) {
        return new t.a_2().b("ConfigUpdate").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(c.a.a.i.a())
                .a(new String[]{url}).a().b().a(ConfigUpdateApi.class);
    }

    @Test
    public void answerIsParsedAndFailureReachesErrorPath() throws IOException {
        s<ConfigUpdateEntity> ok = api("https://config.service.example/config/v1/update")
                .requestConfig(Collections.singletonMap("cursor_id", "7")).a();
        assertTrue(ok.c());
        assertEquals("cursor_id=7", lastQuery);
        assertEquals(1, ok.d().status);
        assertEquals(42, ok.d().data.cursorId);
        assertTrue(ok.d().data.needNextTime);

        s<ConfigUpdateEntity> failed = api("https://config.service.example/config/v1/broken")
                .requestConfig(Collections.<String, String>emptyMap()).a();
        assertFalse(failed.c());
        assertEquals(500, failed.a());
        assertNull(failed.d());
    }
}
