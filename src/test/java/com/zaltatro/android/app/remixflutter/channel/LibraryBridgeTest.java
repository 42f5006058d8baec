package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.channel.proto.Music;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Dart's calls on the user's library: playlists, recent plays and the app's signed requests. */
@RunWith(RobolectricTestRunner.class)
public class LibraryBridgeTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new HashMap<>();
    /** The server's id of the list this test creates (the database outlives a test, so each has its own). */
    private static int serverListId = 7700;
    private final int listId = ++serverListId;

    @Before
    public void startServer() throws Exception {
        server = DartSide.serve(answers, requests);
        answers.put("/collectlist/v1/add_list", "{\"status\":1,\"data\":{\"total_ver\":1,\"info\":{\"listid\":" + listId + ","
                + "\"list_ver\":1,\"name\":\"地铁上\",\"type\":0}}}");
        AppLaunch.start();
    }

    @After
    public void stop() {
        System.clearProperty("remix.http.base");
        server.stop(0);
    }

    private static Base.RequestBase page() {
        return Base.RequestBase.newBuilder().setUniqueId(DartSide.pageId()).build();
    }

    private static Music.SongInfoProto song(long mixId, String name, String hash) {
        return Music.SongInfoProto.newBuilder().setMixId(mixId).setName(name).setHash(hash).setDuration(200)
                .addSingerInfo(Music.SongInfoProto.SingerInfo.newBuilder().setId(7).setName("歌手")).build();
    }

    private static JSONArray created() throws Exception {
        return new JSONObject((String) DartSide.call("getMyAllCreatedGroupList", null).get()).getJSONArray("list");
    }

    /** The listing of the created list of this name (the database outlives a test), or null. */
    private static JSONObject created(String name) throws Exception {
        JSONArray lists = created();
        for (int i = 0; i < lists.length(); i++) {
            if (name.equals(lists.getJSONObject(i).getString("listName"))) {
                return lists.getJSONObject(i);
            }
        }
        return null;
    }

    private static Music.PlaylistDetailResponse detail(long id) throws Exception {
        return Music.PlaylistDetailResponse.parseFrom((byte[]) DartSide.call("getSpeiclMusicList",
                Music.PlaylistDetailRequest.newBuilder().setLocalId(id).build().toByteArray()).get());
    }

    private static String detailNames(long id) {
        try {
            return detail(id).getSongsList().stream().map(Music.SongInfoProto::getName).collect(Collectors.joining(","));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Reorders (or removes) the list's songs by the ids its detail gave; answers the reply's status. */
    private static int edit(String method, long listId, String... songIds) throws Exception {
        byte[] request = Music.ReorderPlaylistSongRequest.newBuilder().setBase(page()).setLocalId(listId)
                .addAllSongIds(Arrays.asList(songIds)).build().toByteArray();
        return Base.SimpleResponse.parseFrom((byte[]) DartSide.call(method, request).get()).getBase().getStatus();
    }

    private static int create(String name) throws Exception {
        byte[] request = Music.SaveEditPlaylistRequest.newBuilder().setBase(page()).setIsCreate(true).setName(name)
                .addSongList(song(730001, "晴天", "a1b2c3d4e5f60718293a4b5c6d7e8f90"))
                .addSongList(song(730002, "雨天", "0f9e8d7c6b5a49382716f5e4d3c2b1a0")).build().toByteArray();
        return Base.SimpleResponse.parseFrom((byte[]) DartSide.call("createPlaylist", request).get()).getBase().getStatus();
    }

    /** Creates 地铁上 with two songs and waits until the server took it; answers its listing. */
    private JSONObject createCommute() throws Exception {
        assertEquals(1, create("地铁上"));
        DartSide.await(() -> {
            try {
                return requests.stream().anyMatch(r -> r.startsWith("/collectlist/v1/add_list"))
                        && created("地铁上") != null && created("地铁上").getInt("songCount") == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return created("地铁上");
    }

    @Test
    public void aCreatedPlaylistIsListedWithItsSongsAndDeleted() throws Exception {
        JSONObject list = createCommute();
        assertEquals("地铁上", list.getString("listName"));

        Music.PlaylistDetailResponse songs = detail(list.getLong("id"));
        assertEquals("地铁上", songs.getPlaylist().getName());
        assertEquals(2, songs.getSongsCount());
        assertEquals("晴天", songs.getSongsList().get(0).getName());
        assertEquals(730002, songs.getSongsList().get(1).getMixId());

        long id = list.getLong("id");
        String first = String.valueOf(songs.getSongsList().get(0).getFileid());
        String second = String.valueOf(songs.getSongsList().get(1).getFileid());
        assertEquals(1, edit("saveReorderPlaylist", id, second, first));
        DartSide.await(() -> detailNames(id).equals("雨天,晴天"));
        assertEquals(1, edit("deletePlaylistSongs", id, first));
        assertEquals("雨天", detailNames(id));

        Map<String, Object> delete = new HashMap<>();
        delete.put("id", list.getInt("id"));
        DartSide.call("deletePlaylist", delete);
        assertEquals(null, created("地铁上"));
        DartSide.await(() -> requests.stream().anyMatch(r -> r.startsWith("/collectlist/v1/del_list?") && r.contains("\"listid\":" + listId)));
    }

    @Test
    public void aCreatedPlaylistGetsSongsANewNameAndIsPublished() throws Exception {
        answers.put("/collectlist/v1/mod_list", "{\"status\":1,\"data\":{\"total_ver\":2,\"pre_total_ver\":1,\"info\":"
                + "{\"listid\":" + listId + ",\"status\":1,\"pub_type\":0,\"name\":\"早高峰\",\"intro\":\"上班路上\",\"pic\":\"\"}}}");
        answers.put("/collectlist/v1/pub_list", "{\"status\":1,\"data\":{\"total_ver\":3,\"pre_total_ver\":2,\"info\":"
                + "{\"listid\":" + listId + ",\"status\":1,\"pub_type\":2,\"name\":\"早高峰\",\"pic\":\"\"}}}");
        long id = createCommute().getLong("id");
        byte[] add = Music.AddPlaylistSongRequest.newBuilder().setBase(page()).setLocalId(id)
                .addSongList(song(730004, "阴天", "1a2b3c4d5e6f708192a3b4c5d6e7f801")).build().toByteArray();
        assertEquals(1, Base.SimpleResponse.parseFrom((byte[]) DartSide.call("addPlaylistSongs", add).get()).getBase().getStatus());
        DartSide.await(() -> detailNames(id).equals("晴天,雨天,阴天"));

        byte[] rename = Music.SaveEditPlaylistRequest.newBuilder().setBase(page()).setLocalId(id).setName("早高峰")
                .setIntro("上班路上").build().toByteArray();
        assertEquals(1, Base.SimpleResponse.parseFrom((byte[]) DartSide.call("saveEditPlaylist", rename).get()).getBase().getStatus());
        assertEquals(id, created("早高峰").getLong("id"));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/collectlist/v1/mod_list?") && r.contains("\"listid\":" + listId)));

        byte[] publish = Music.SaveEditPlaylistRequest.newBuilder().setBase(page()).setLocalId(id).setName("早高峰").build().toByteArray();
        assertEquals(1, Base.SimpleResponse.parseFrom((byte[]) DartSide.call("publishPlaylist", publish).get()).getBase().getStatus());
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/collectlist/v1/pub_list?")));
    }

    @Test
    public void anEditThatAnotherDeviceOvertookSyncsTheCloudsFavourites() throws Exception {
        answers.put("/collectlist/v1/mod_list", "{\"status\":1,\"data\":{\"total_ver\":9,\"pre_total_ver\":8,\"info\":"
                + "{\"listid\":" + listId + ",\"status\":1,\"pub_type\":0,\"name\":\"晚高峰\",\"pic\":\"\"}}}");
        answers.put("/collectlist/v1/get_version", "{\"status\":1,\"data\":{\"userid\":10001,\"total_ver\":9,\"list_count\":2,"
                + "\"list_count_max\":100,\"file_count_max\":500,\"favourite_count_max\":500,\"list_pagesize\":30,"
                + "\"info\":[{\"listid\":10,\"list_ver\":3},{\"listid\":" + listId + ",\"list_ver\":2}]}}");
        answers.put("/collectlist/v1/get_list", "{\"status\":1,\"data\":{\"userid\":10001,\"list_count\":2,\"total_ver\":9,\"info\":["
                + "{\"listid\":10,\"list_ver\":3,\"name\":\"我喜欢\",\"count\":1,\"type\":0,\"source\":1},"
                + "{\"listid\":" + listId + ",\"list_ver\":2,\"name\":\"晚高峰\",\"count\":2,\"type\":0,\"source\":1}]}}");
        answers.put("/collectlist/v1/get_file", "{\"status\":1,\"data\":{\"userid\":10001,\"listid\":10,\"list_ver\":3,\"count\":1,"
                + "\"info\":[{\"fileid\":1,\"hash\":\"c0ffee00c0ffee00c0ffee00c0ffee01\",\"name\":\"歌手 - 夜曲\",\"mixsongid\":730009}]}}");
        long id = createCommute().getLong("id");
        byte[] rename = Music.SaveEditPlaylistRequest.newBuilder().setBase(page()).setLocalId(id).setName("晚高峰").build().toByteArray();
        assertEquals(1, Base.SimpleResponse.parseFrom((byte[]) DartSide.call("saveEditPlaylist", rename).get()).getBase().getStatus());
        // the server's newer lists are synced: its favourites list (我喜欢) comes with its song
        DartSide.await(() -> DartSide.call("getMyAllCollectedSongList", null).get().toString().contains("\"mixId\":\"730009\""));
        Map<String, Object> showCount = new HashMap<>();
        showCount.put("showCount", 3);
        JSONObject favourites = new JSONObject((String) DartSide.call("getCollectedSongList", showCount).get()).getJSONObject("song");
        String song = favourites.getJSONArray("list").toString();
        assertTrue(song, song.contains("\"strFileHash\":\"c0ffee00c0ffee00c0ffee00c0ffee01\"")
                && song.contains("\"musicName\":\"夜曲\"") && song.contains("\"singerName\":\"歌手\""));
        assertEquals(id, created("晚高峰").getLong("id"));
    }

    @Test
    public void aPickedAndCroppedCoverIsUploaded() throws Exception {
        answers.put("/v2/authorization", "{\"status\":1,\"data\":{\"authorization\":\"bss-token\"}}");
        answers.put("/upload", "{\"status\":1,\"error_code\":0,\"data\":{\"x-bss-filename\":\"abcd1234ef.jpg\"}}");
        UserPrefs.setLoginAccount("listener10001"); // the signed-in session's account, which the upload sends
        byte[] request = Base.SimpleRequest.newBuilder().setBase(page()).build().toByteArray();
        DartSide.Reply reply = DartSide.call("changeEditSpecialListIcon", request);
        // Android's part: the gallery gives a picture, the crop gives its square
        File picture = new File(StoragePaths.externalFilesDir, "cover.png");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity page = Shadows.shadowOf(FragmentLauncher.getCurrentFragment().getActivity());
        page.receiveResult(page.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        page.receiveResult(page.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent("inline-data").putExtra("data", picture.getPath()));
        Music.UploadSpecialCoverResponse cover = Music.UploadSpecialCoverResponse.parseFrom((byte[]) reply.get());
        assertEquals("http://c1.images.example/custom/{size}/abcd1234/abcd1234ef.jpg", cover.getCover());
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/v2/authorization?") && r.contains("bucket=custom")));
    }

    @Test
    public void aPlayedSongIsARecentPlayUntilTheHistoryIsCleared() throws Exception {
        // songs of the app's own folder, as its downloads are; the second is listed beside the first
        String[] hashes = {"5d41402abc4b2a76b9719d911017c592", "7d793037a0760186574b0282f2f435e7"};
        for (String hash : hashes) {
            File wav = new File(StoragePaths.externalFilesDir, "Singer - Song " + hash.charAt(0) + ".wav");
            wav.getParentFile().mkdirs();
            Files.write(wav.toPath(), ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes())
                    .putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes())
                    .putInt(16000).array());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            KGMusic music = new KGMusic();
            music.setDisplayName("Singer - Song " + hash.charAt(0));
            music.setHashValue(hash);
            music.setFilePath(wav.getPath());
            KGMusicWrapper wrapper = new KGMusicWrapper(music, "test");
            wrapper.setKGFile(music.toKGFile());
            PlaybackServiceUtil.playAll(RuntimeEnvironment.getApplication(), new KGMusicWrapper[]{wrapper}, 0, 0L, false, null);
            DartSide.await(() -> recents().toString().contains("\"strFileHash\":\"" + hash + "\""));
        }
        assertTrue(recents().toString().contains("\"strFileHash\":\"" + hashes[0] + "\""));
        PlaybackServiceUtil.pause();
        PlaybackServiceUtil.clearQueue();

        assertEquals(true, DartSide.call("cleanAllRecentlyRecord", null).get());
        ((MessageDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertEquals(0, recents().length());
    }

    private static JSONArray recents() {
        try {
            return new JSONObject((String) DartSide.call("getAllRecentlySongs", null).get()).getJSONArray("list");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPlaylistWithoutANameIsRefused() throws Exception {
        int lists = created().length();
        assertEquals(0, create(""));
        assertEquals(lists, created().length());
    }

    @Test
    public void anUnknownPlaylistGivesAnError() throws Exception {
        byte[] reply = (byte[]) DartSide.call("getSpeiclMusicList", Music.PlaylistDetailRequest.newBuilder().setLocalId(999).build().toByteArray()).get();
        assertEquals(-1, Base.SimpleResponse.parseFrom(reply).getBase().getErrorCode());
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
