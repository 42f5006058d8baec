package com.zaltatro.framework.mymusic.cloudtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A cloud sync stores the signed-in user's playlists and their songs from a local collect-list server. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTaskTest {
    private static final String BASE = "remix.http.base";
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty(BASE);
        if (server != null) {
            server.stop(0);
        }
    }

    private void answer(String path, String json) {
        answer(path, json, new AtomicInteger());
    }

    private void answer(String path, String json, AtomicInteger calls) {
        server.createContext(path, exchange -> {
            calls.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            byte[] reply = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }

    @Test
    public void syncStoresTheServersPlaylistAndItsSongs() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/collectlist/v1/get_version", "{\"status\":1,\"data\":{\"userid\":1001,\"total_ver\":2,"
                + "\"list_count\":1,\"info\":[{\"listid\":5,\"list_ver\":3}]}}");
        answer("/collectlist/v1/get_list", "{\"status\":1,\"data\":{\"userid\":1001,\"t_userid\":1001,"
                + "\"list_count\":1,\"total_ver\":2,\"info\":[{\"listid\":5,\"list_ver\":3,\"count\":1,"
                + "\"name\":\"通勤\",\"type\":0,\"source\":1,\"status\":0}]}}");
        answer("/collectlist/v1/get_file", "{\"status\":1,\"data\":{\"userid\":1001,\"listid\":5,\"list_ver\":3,"
                + "\"count\":1,\"info\":[{\"fileid\":71,\"hash\":\"0123456789abcdef0123456789abcdef\","
                + "\"name\":\"歌手 - 歌\",\"mixsongid\":9001,\"sort\":1}]}}");
        server.start();
        System.setProperty(BASE, "http://127.0.0.1:" + server.getAddress().getPort());
        LoginHelper.getInstance().getUserInfo().userId = 1001L;

        new CloudSyncTask(false, false).run();

        int localId = KGPlayListDao.queryIdAndVersion(5)[0];
        assertTrue(localId > 0);
        assertEquals(1, PlaylistSongDao.getSongCount(localId));
        assertFalse(CloudSyncTask.running);
    }

    @Test
    public void aFailedSongFetchDeletesNoPlaylistOnTheServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/collectlist/v1/get_version", "{\"status\":1,\"data\":{\"userid\":1001,\"total_ver\":2,"
                + "\"list_count\":1,\"info\":[{\"listid\":2,\"list_ver\":3}]}}");
        answer("/collectlist/v1/get_list", "{\"status\":1,\"data\":{\"userid\":1001,\"t_userid\":1001,"
                + "\"list_count\":1,\"total_ver\":2,\"info\":[{\"listid\":2,\"list_ver\":3,\"count\":4,"
                + "\"name\":\"通勤\",\"type\":0,\"source\":1,\"status\":0}]}}");
        answer("/collectlist/v1/get_file", "{\"status\":0,\"error_code\":20001}");
        AtomicInteger deletes = new AtomicInteger();
        answer("/collectlist/v1/del_list", "{\"status\":1,\"data\":{\"pre_total_ver\":2,\"total_ver\":3}}", deletes);
        server.start();
        System.setProperty(BASE, "http://127.0.0.1:" + server.getAddress().getPort());
        LoginHelper.getInstance().getUserInfo().userId = 1001L;

        new CloudSyncTask(false, false).run();
        for (int i = 0; i < 100 && CloudSyncDispatcher.isSyncing(); i++) {
            Thread.sleep(50);
        }

        assertEquals(0, deletes.get());
        assertFalse(CloudSyncTask.running);
    }
}
