package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.channel.proto.Message;
import com.zaltatro.android.app.remixflutter.channel.proto.Music;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dart's comment calls, its raw JSON requests and a playlist of the server, through the app's HTTP layer. */
@RunWith(RobolectricTestRunner.class)
public class CommentBridgeTest {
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

    private boolean sent(String start, String part) {
        return requests.stream().anyMatch(r -> r.startsWith(start) && r.contains(part));
    }

    @Test
    public void aCommentIsRemovedAndAnsweredThroughTheCommentService() {
        answers.put("/index.php", "{\"status\":1,\"err_code\":0}");
        Map<String, Object> remove = new HashMap<>();
        remove.put("childrenId", "c1");
        remove.put("commentId", "9001");
        remove.put("mixId", "730001");
        remove.put("code", "fc4be23b4e972707f36b8a828a93ba8a");
        assertEquals(true, DartSide.call("removeComment", remove).get());
        assertTrue(sent("/index.php?code=fc4be23b4e972707f36b8a828a93ba8a", "&cid=9001"));

        Map<String, Object> reply = new HashMap<>();
        reply.put("commentId", "9002");
        reply.put("tkugouId", "20002");
        reply.put("comment", "好听");
        assertEquals(true, DartSide.call("MessageReplayBarrage", reply).get());
        assertTrue(sent("/index.php?r=commentsv2/reply&", "tkugouid=20002&"));
    }

    @Test
    public void aCommentWithoutTheServiceIsNotRemoved() {
        Map<String, Object> remove = new HashMap<>();
        remove.put("childrenId", "c1");
        remove.put("commentId", "9001");
        assertEquals(false, DartSide.call("removeComment", remove).get());
    }

    @Test
    public void aCommentedSongsDetailComesFromTheServer() throws Exception {
        answers.put("/v3/album_audio/audio", "{\"status\":1,\"data\":[[{\"album_audio_id\":\"730001\",\"audio_id\":\"55\","
                + "\"author_name\":\"歌手\",\"songname\":\"晴天\",\"album_info\":{\"album_id\":\"960\",\"album_name\":\"叶惠美\","
                + "\"sizable_cover\":\"http://img.example/{size}/a.jpg\"},\"audio_info\":{\"hash\":\"a1b2c3d4e5f60718293a4b5c6d7e8f90\","
                + "\"timelength\":\"269000\"}}]]}");
        byte[] request = Message.MusicCommentRequest.newBuilder().setMixSongId("730001").build().toByteArray();
        Music.BarrageSongInfo song = Message.MusicCommentResponse.parseFrom((byte[]) DartSide.call("getMusicCommentDetail", request).get()).getSongInfo();
        assertEquals("晴天", song.getName());
        assertEquals("http://img.example/120/a.jpg", song.getCover());
        assertEquals("叶惠美", song.getAlbumInfo().getName());
    }

    @Test
    public void aPlaylistOfTheServerComesWithItsSongs() throws Exception {
        answers.put("/v1/get_list_info", "{\"status\":1,\"data\":[{\"global_collection_id\":\"collection_3_20002_5_0\","
                + "\"name\":\"夜跑\",\"count\":1,\"list_create_userid\":20002,\"list_create_listid\":5}]}");
        answers.put("/v2/get_other_list_file", "{\"status\":1,\"data\":{\"count\":1,\"userid\":20002,\"listid\":5,\"list_ver\":1,"
                + "\"page\":1,\"info\":[{\"name\":\"歌手 - 晴天\",\"hash\":\"a1b2c3d4e5f60718293a4b5c6d7e8f90\",\"mixsongid\":730001}]}}");
        byte[] request = Music.PlaylistDetailRequest.newBuilder().setGlobalId("collection_3_20002_5_0").build().toByteArray();
        Music.PlaylistDetailResponse detail = Music.PlaylistDetailResponse.parseFrom((byte[]) DartSide.call("getSpeiclMusicList", request).get());
        assertEquals("夜跑", detail.getPlaylist().getName());
        assertEquals(1, detail.getSongsCount());
        assertEquals(730001, detail.getSongsList().get(0).getMixId());
    }

    @Test
    public void aJsonRequestGivesDartTheServersJson() {
        answers.put("/v1/hello", "{\"status\":1,\"data\":{\"greeting\":\"你好\"}}");
        Map<String, Object> sign = new HashMap<>();
        sign.put("urlParams", new HashMap<String, Object>());
        sign.put("isCdnRequest", false);
        Map<String, Object> call = new HashMap<>();
        call.put("url", "https://gateway.musicapp.example/v1/hello");
        call.put("method", 0);
        call.put("dataType", 0);
        call.put("responseType", 0);
        call.put("params", new HashMap<String, Object>());
        call.put("signParams", sign);
        assertEquals("{\"status\":1,\"data\":{\"greeting\":\"你好\"}}", DartSide.call("android_json_request", call).get());
        assertTrue(sent("/v1/hello?", "signature="));
    }
}
