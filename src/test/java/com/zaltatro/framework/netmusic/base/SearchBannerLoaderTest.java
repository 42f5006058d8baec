package com.zaltatro.framework.netmusic.base;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.search.banner.BannerUtils;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.framework.netmusic.entity.PlayStat;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search banners from a local banner server, as the banner rows show them. */
@RunWith(RobolectricTestRunner.class)
public class SearchBannerLoaderTest {
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty(NetworkManager.BASE_URL_SETTING);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aBannerRowLoadsTheBannersPictureAndNotItsIntro() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] reply = ("{\"status\":1,\"data\":{\"info\":[{\"type\":13,\"title\":\"飙升榜\",\"intro\":\"每周更新\","
                + "\"imgurl\":\"http://img.example/rank.jpg\",\"extra\":{\"rank_id\":6666}}]}}")
                .getBytes(StandardCharsets.UTF_8);
        server.createContext("/v1/search_banner", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty(NetworkManager.BASE_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        ConfigManager.getInstance().applyConfig(new JSONObject()
                .put(AppConstants.SEARCH_BANNER.name, "http://search.service.example/v1/search_banner"));

        PlayStat banners = new SearchBannerLoader().requestBanners("飙升", 0);

        assertEquals(1, banners.getEvents().size());
        assertEquals("http://img.example/rank.jpg",
                BannerUtils.getSubtitle(KGApplication.getContext(), banners.getEvents().get(0)));
    }
}
