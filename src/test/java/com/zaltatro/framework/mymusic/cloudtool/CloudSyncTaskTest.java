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
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        answer(path, body -> json);
    }

    /** Answers each request with what the reply makes of its body. */
    private void answer(String path, Function<String, String> json) {
        server.createContext(path, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = json.apply(body).getBytes(StandardCharsets.UTF_8);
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
        answer("/collectlist/v1/del_list", body -> {
            deletes.incrementAndGet();
            return "{\"status\":1,\"data\":{\"pre_total_ver\":2,\"total_ver\":3}}";
        });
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

    @Test
    public void aListPageThatFailsKeepsTheStoredPlaylistsAndEndsTheSync() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] listVersion = {"3"};
        boolean[] laterPagesFail = {false};
        answer("/collectlist/v1/get_version", body -> "{\"status\":1,\"data\":{\"userid\":1001,\"total_ver\":"
                + listVersion[0] + ",\"list_count\":2,\"info\":[{\"listid\":5,\"list_ver\":" + listVersion[0]
                + "},{\"listid\":6,\"list_ver\":" + listVersion[0] + "}]}}");
        answer("/collectlist/v1/get_list", body -> {
            if (laterPagesFail[0] && !body.contains("\"page\":1,")) {
                return "{\"status\":0,\"error_code\":20001}";
            }
            return "{\"status\":1,\"data\":{\"userid\":1001,\"t_userid\":1001,\"list_count\":2,\"total_ver\":"
                    + listVersion[0] + ",\"info\":[" + list(5, "通勤", listVersion[0])
                    + (laterPagesFail[0] ? "" : "," + list(6, "夜跑", listVersion[0])) + "]}}";
        });
        answer("/collectlist/v1/get_file", body -> {
            Matcher id = Pattern.compile("\"listid\":(\\d+)").matcher(body);
            String listId = id.find() ? id.group(1) : "0";
            return "{\"status\":1,\"data\":{\"userid\":1001,\"listid\":" + listId + ",\"list_ver\":"
                    + listVersion[0] + ",\"count\":1,\"info\":[{\"fileid\":7" + listId
                    + ",\"hash\":\"0123456789abcdef0123456789abcde" + listId + "\",\"name\":\"歌手 - 歌"
                    + listId + "\",\"mixsongid\":900" + listId + ",\"sort\":1}]}}";
        });
        server.start();
        System.setProperty(BASE, "http://127.0.0.1:" + server.getAddress().getPort());
        LoginHelper.getInstance().getUserInfo().userId = 1001L;
        new CloudSyncTask(false, false).run();
        assertTrue(KGPlayListDao.queryIdAndVersion(6)[0] > 0);

        // both lists changed on the server, and the second page of the lists fails
        listVersion[0] = "9";
        laterPagesFail[0] = true;
        Thread sync = new Thread(new CloudSyncTask(false, false));
        sync.start();
        sync.join(30000);
        assertFalse(sync.isAlive());
        assertFalse(CloudSyncTask.running);
        assertTrue(KGPlayListDao.queryIdAndVersion(5)[0] > 0);
        assertTrue(KGPlayListDao.queryIdAndVersion(6)[0] > 0);
    }

    private static String list(int id, String name, String version) {
        return "{\"listid\":" + id + ",\"list_ver\":" + version + ",\"count\":1,\"name\":\"" + name
                + "\",\"type\":0,\"source\":1,\"status\":0}";
    }
}
