package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.channel.proto.Music;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

import java.util.Arrays;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;

/** Dart's calls that collect another user's playlist or an album, and give the collections back. */
@RunWith(RobolectricTestRunner.class)
public class CollectBridgeTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new HashMap<>();

    @Before
    public void start() throws Exception {
        server = DartSide.serve(answers, requests);
        AppLaunch.start();
    }

    @After
    public void stop() {
        System.clearProperty("remix.http.base");
        server.stop(0);
    }

    private static byte[] collect(Music.PlaylistInfo list) {
        return Music.CollectMusicListRequest.newBuilder()
                .setBase(Base.RequestBase.newBuilder().setUniqueId(DartSide.pageId())).setPlaylist(list)
                .addSongs(Music.SongInfoProto.newBuilder().setMixId(730003).setName("晴天").setHash("a1b2c3d4e5f60718293a4b5c6d7e8f90")
                        .addSingerInfo(Music.SongInfoProto.SingerInfo.newBuilder().setId(7).setName("歌手")).build())
                .build().toByteArray();
    }

    private static Map<String, Object> listKey() {
        Map<String, Object> list = new HashMap<>();
        list.put("listName", "夜跑");
        list.put("source", 1);
        list.put("oid", "20002");
        list.put("orid", "5");
        list.put("globalId", "collection_3_20002_5_0");
        Map<String, Object> args = new HashMap<>();
        args.put("collectList", list);
        return args;
    }

    /** The collected list of this name (the database outlives a test), or null. */
    private static JSONObject collected(String name) {
        try {
            JSONArray lists = new JSONObject((String) DartSide.call("getMyAllCollectedGroupList", null).get()).getJSONArray("list");
            for (int i = 0; i < lists.length(); i++) {
                if (name.equals(lists.getJSONObject(i).getString("listName"))) {
                    return lists.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anotherUsersListIsCollectedListedAndCancelled() throws Exception {
        answers.put("/collectlist/v1/add_list", "{\"status\":1,\"data\":{\"total_ver\":2,\"info\":{\"listid\":88,\"list_ver\":1,"
                + "\"name\":\"夜跑\",\"type\":1,\"list_create_userid\":20002,\"list_create_listid\":5,"
                + "\"global_collection_id\":\"collection_3_20002_5_0\"}}}");
        Music.PlaylistInfo list = Music.PlaylistInfo.newBuilder().setName("夜跑").setType(1).setSource(1)
                .setListCreateUserId(20002).setListCreateListId(5).setGlobalCollectionId("collection_3_20002_5_0").build();
        assertEquals(1, Base.SimpleResponse.parseFrom((byte[]) DartSide.call("collectMusicList", collect(list)).get()).getBase().getStatus());
        DartSide.await(() -> collected("夜跑") != null && collected("夜跑").optInt("songCount") == 1
                && requests.stream().anyMatch(r -> r.startsWith("/collectlist/v1/add_list?") && r.contains("\"list_create_userid\":20002")));
        assertEquals(true, DartSide.call("isCollectedMusicList", listKey()).get());

        DartSide.call("cancelCollectMusicList", listKey());
        ((MessageDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertEquals(null, collected("夜跑"));
        DartSide.await(() -> requests.stream().anyMatch(r -> r.startsWith("/collectlist/v1/del_list?") && r.contains("88")));
        assertEquals(false, DartSide.call("isCollectedMusicList", listKey()).get());
    }

    @Test
    public void anAlbumIsCollectedAndListedAmongTheAlbums() throws Exception {
        answers.put("/collectlist/v1/add_list", "{\"status\":1,\"data\":{\"total_ver\":2,\"info\":{\"listid\":89,\"list_ver\":1,"
                + "\"name\":\"范特西\",\"type\":1,\"list_create_userid\":20003,\"list_create_listid\":9601}}}");
        Music.PlaylistInfo album = Music.PlaylistInfo.newBuilder().setName("范特西").setType(1).setSource(2)
                .setListCreateUserId(20003).setListCreateListId(9601).build();
        DartSide.call("collectAlbum", collect(album)).get();
        DartSide.await(() -> albums().stream().anyMatch(a -> a.getName().equals("范特西") && a.getListCreateListId() == 9601));
        assertEquals(null, collected("范特西"));
    }

    @Test
    public void aListsPlayCountComesFromTheServer() {
        answers.put("/v1/playlist/play_count", "{\"status\":1,\"data\":[{\"key\":\"collection_3_20002_5_0\",\"count\":321}]}");
        Map<?, ?> counts = (Map<?, ?>) DartSide.call("getPlaylistPlayCount", Arrays.asList("20002-collection_3_20002_5_0")).get();
        assertEquals(321L, counts.get("collection_3_20002_5_0"));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/v1/playlist/play_count") && r.contains("\"owner\":\"20002\"")));
    }

    private static List<Music.PlaylistInfo> albums() {
        try {
            byte[] request = Base.SimpleRequest.newBuilder().setBase(Base.RequestBase.newBuilder().setUniqueId(DartSide.pageId()).build()).build().toByteArray();
            return Music.PlaylistListResponse.parseFrom((byte[]) DartSide.call("getCollectAlbumList", request).get()).getPlaylistsList();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
