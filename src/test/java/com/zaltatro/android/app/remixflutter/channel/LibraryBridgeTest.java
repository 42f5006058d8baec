package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.idlefish.flutterboost.c_2;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.channel.proto.Music;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Dart's calls on the user's library: playlists, recent plays and the app's signed requests. */
@RunWith(RobolectricTestRunner.class)
public class LibraryBridgeTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestURI() + " " + body);
            String json = answers.get(exchange.getRequestURI().getPath());
            byte[] reply = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(json == null ? 404 : 200, json == null ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("remix.http.base", "http://127.0.0.1:" + server.getAddress().getPort());
        answers.put("/collectlist/v1/add_list", "{\"status\":1,\"data\":{\"total_ver\":1,\"info\":{\"listid\":77,"
                + "\"list_ver\":1,\"name\":\"通勤\",\"type\":0}}}");
        AppLaunch.start();
    }

    @After
    public void stop() {
        System.clearProperty("remix.http.base");
        server.stop(0);
    }

    /** The unique id of the Flutter page in front, which Dart's pages send with their calls. */
    private static Base.RequestBase page() {
        return Base.RequestBase.newBuilder().setUniqueId(c_2.do__3().for__2().getContainer().getUniqueId()).build();
    }

    private static Music.SongInfoProto song(long mixId, String name, String hash) {
        return Music.SongInfoProto.newBuilder().setMixId(mixId).setName(name).setHash(hash).setDuration(200)
                .addSingerInfo(Music.SongInfoProto.SingerInfo.newBuilder().setId(7).setName("歌手")).build();
    }

    private static JSONArray created() throws Exception {
        return new JSONObject((String) DartSide.call("getMyAllCreatedGroupList", null).get()).getJSONArray("list");
    }

    private static Music.PlaylistDetailResponse detail(long id) throws Exception {
        return Music.PlaylistDetailResponse.parseFrom((byte[]) DartSide.call("getSpeiclMusicList",
                Music.PlaylistDetailRequest.newBuilder().setLocalId(id).build().toByteArray()).get());
    }

    private static int create(String name) throws Exception {
        byte[] request = Music.SaveEditPlaylistRequest.newBuilder().setBase(page()).setIsCreate(true).setName(name)
                .addSongList(song(730001, "晴天", "a1b2c3d4e5f60718293a4b5c6d7e8f90"))
                .addSongList(song(730002, "雨天", "0f9e8d7c6b5a49382716f5e4d3c2b1a0")).build().toByteArray();
        return Base.SimpleResponse.parseFrom((byte[]) DartSide.call("createPlaylist", request).get()).getBase().getStatus();
    }

    @Test
    public void aCreatedPlaylistIsListedWithItsSongsAndDeleted() throws Exception {
        assertEquals(1, create("通勤"));
        DartSide.await(() -> {
            try {
                return requests.stream().anyMatch(r -> r.startsWith("/collectlist/v1/add_list"))
                        && created().length() == 1 && created().getJSONObject(0).getInt("songCount") == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject list = created().getJSONObject(0);
        assertEquals("通勤", list.getString("listName"));

        Music.PlaylistDetailResponse songs = detail(list.getLong("id"));
        assertEquals("通勤", songs.getPlaylist().getName());
        assertEquals(2, songs.getSongsCount());
        assertEquals("晴天", songs.getSongsList().get(0).getName());
        assertEquals(730002, songs.getSongsList().get(1).getMixId());

        Map<String, Object> delete = new HashMap<>();
        delete.put("id", list.getInt("id"));
        DartSide.call("deletePlaylist", delete);
        assertEquals(0, created().length());
    }

    @Test
    public void aPlaylistWithoutANameIsRefused() throws Exception {
        assertEquals(0, create(""));
        assertEquals(0, created().length());
    }

    @Test
    public void connectivityAnswersTheDevicesNetwork() {
        assertEquals(true, DartSide.call("connectedToNetwork", null).get());
        assertEquals(2, DartSide.call("checkConnectivity", null).get());
    }

    @Test
    public void aSignedRequestReachesTheServerAndItsJsonComesBack() {
        answers.put("/v1/hello", "{\"status\":1,\"errcode\":0,\"data\":{\"greeting\":\"你好\"}}");
        Map<String, Object> sign = new HashMap<>();
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("userid", 10001);
        sign.put("urlParams", urlParams);
        sign.put("isCdnRequest", false);
        Map<String, Object> call = new HashMap<>();
        call.put("url", "https://gateway.musicapp.example/v1/hello");
        call.put("method", 0);
        call.put("dataType", 0);
        call.put("responseType", 0);
        call.put("params", new HashMap<String, Object>());
        call.put("signParams", sign);
        Map<?, ?> reply = (Map<?, ?>) ((Map<?, ?>) DartSide.call("android_request", call).get()).get("success");
        assertEquals("你好", ((Map<?, ?>) reply.get("data")).get("greeting"));
        String sent = requests.stream().filter(r -> r.startsWith("/v1/hello?")).findFirst().get();
        assertTrue(sent, sent.matches(".*[?&]signature=[0-9a-f]{32}.*") && sent.contains("&userid=10001")
                && sent.contains("&clienttime="));
    }
}
