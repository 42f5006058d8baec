package com.zaltatro.android.splash.protocol;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.model.SplashAdData;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.NetworkResult;
import com.zaltatro.common.network.NetworkManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splashes that the server hands out for the next starts. */
@RunWith(RobolectricTestRunner.class)
public class SplashQueryProtocolTest {

    /** A splash whose server record has no tracker or one-shot (null) is still kept for showing. */
    @Test
    public void aSplashWithNullTrackerAndOneShotIsKept() throws Exception {
        byte[] reply = ("{\"status\":1,\"data\":{\"timestamp\":1,\"ads\":["
                + "{\"id\":7,\"splash_type\":\"boot\",\"image\":\"http://img.example/7.jpg\","
                + "\"tracker\":null,\"oneshot\":null}]}}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty(NetworkManager.BASE_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ConfigManager.getInstance().applyConfig(new JSONObject()
                    .put(AppConstants.SPLASH_QUERY_URL.name, "http://splash.service.example/v3/query"));

            NetworkResult<SplashAdData> result = new SplashQueryProtocol()
                    .query(Collections.emptyList(), new JSONArray(), 0);

            List<SplashAd> ads = result.getData().getAds();
            assertEquals(1, ads.size());
            assertEquals(7, ads.get(0).getId());
        } finally {
            System.clearProperty(NetworkManager.BASE_URL_SETTING);
            server.stop(0);
        }
    }
}
