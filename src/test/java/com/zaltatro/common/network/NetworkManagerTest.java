package com.zaltatro.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NetworkManager sends a request to a local server, its JSON answer is parsed, and a failure reaches the handler. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private HttpServer server;
    private volatile String postedBody;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/song", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                postedBody = read(exchange.getRequestBody()) + "|" + exchange.getRequestURI().getQuery();
                reply(exchange, 200, "{\"status\":1,\"data\":{\"name\":\"song\"}}");
            }
        });
        server.createContext("/v1/gone", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 404, "not here");
            }
        });
        server.start();
        System.setProperty(NetworkManager.BASE_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(NetworkManager.BASE_URL_SETTING);
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static BaseRequest request(final String path) {
        return new BaseRequest() {
            @Override
            public String getUrl() {
                return "https://music.service.example" + path;
            }

            @Override
            public String getRequestType() {
                return "POST";
            }

            @Override
            public String getGetRequestParams() {
                return "?appid=1";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                try {
                    return new StringEntity("id=7", "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** Parses the answer's JSON; records a failure. */
    static class SongHandler implements ResponseHandler<String[]> {
        JSONObject json;
        int failedStatus;

        @Override
        public void setContext(byte[] content) {
            try {
                json = new JSONObject(new String(content, StandardCharsets.UTF_8));
            } catch (Exception e) {
                json = null;
            }
        }

        @Override
        public void getResponseData(String[] out) {
            out[0] = json == null ? null : json.optJSONObject("data").optString("name");
        }

        @Override
        public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
            failedStatus = statusCode;
        }

        @Override
        public void onContentException(int errorType, String message, int statusCode, byte[] content) {
            failedStatus = statusCode;
        }
    }

    @Test
    public void answerIsParsedAndFailureReachesHandler() throws Exception {
        SongHandler handler = new SongHandler();
        NetworkManager.getInstance().execute(request("/v1/song"), handler);
        String[] name = new String[1];
        handler.getResponseData(name);
        assertEquals("song", name[0]);
        assertEquals("id=7|appid=1", postedBody);

        SongHandler failing = new SongHandler();
        try {
            NetworkManager.getInstance().execute(request("/v1/gone"), failing);
            fail("a 404 must fail");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
        assertEquals(404, failing.failedStatus);
        assertNull(failing.json);
    }
}
