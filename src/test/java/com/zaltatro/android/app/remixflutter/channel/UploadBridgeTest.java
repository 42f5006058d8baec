package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.idlefish.flutterboost.c_2;
import com.idlefish.flutterboost.e;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.channel.proto.Events;
import com.zaltatro.android.app.remixflutter.channel.proto.Video;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Dart's upload calls: the file reaches the local upload server, and the upload's end reaches the upload sink. */
@RunWith(RobolectricTestRunner.class)
public class UploadBridgeTest {
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty("remix.http.base");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void anImageUploadReachesTheServerAndEndsOnTheUploadSink() throws Exception {
        Map<String, String> answers = new HashMap<>();
        answers.put("/get_authorization", "{\"status\":1,\"error_code\":0,\"data\":{\"authorization\":\"sig\"}}");
        answers.put("/upload", "{\"status\":1,\"error_code\":0,\"data\":{\"x-bss-bucket\":\"mixesimg\",\"x-bss-filename\":\"i.png\"}}");
        server = AccountBridgeTest.serve(answers);
        UserPrefs.setLoginAccount("lumen"); // the stored session's account, which the upload's authorization carries
        AppLaunch.start();
        List<Object> events = DartSide.listen("mixes.kugou.channel/upload");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DartSide.call("uploadImageFile", onThisPage(image.getPath()));
        DartSide.await(() -> end(events) != null);
        assertNotNull(AccountBridgeTest.request("/get_authorization"));
        assertTrue(AccountBridgeTest.request("/upload").length() > 16);
        assertTrue(end(events).getUploadEndEvent().getSuccess());
        assertTrue(end(events).getFileName().endsWith("/i.png"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageTheDecoderCannotReadIsUploadedAsItIsAndEndsOnTheUploadSink() throws Exception {
        Map<String, String> answers = new HashMap<>();
        answers.put("/get_authorization", "{\"status\":1,\"error_code\":0,\"data\":{\"authorization\":\"sig\"}}");
        answers.put("/upload", "{\"status\":1,\"error_code\":0,\"data\":{\"x-bss-bucket\":\"mixesimg\",\"x-bss-filename\":\"h.heic\"}}");
        server = AccountBridgeTest.serve(answers);
        UserPrefs.setLoginAccount("lumen");
        AppLaunch.start();
        List<Object> events = DartSide.listen("mixes.kugou.channel/upload");
        // a photo in a format that Android's decoder doesn't read
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.heic");
        Files.write(image.toPath(), "ftypheic photo".getBytes(StandardCharsets.US_ASCII));
        DartSide.call("uploadImageFile", onThisPage(image.getPath()));
        DartSide.await(() -> end(events) != null);
        assertTrue(end(events).getUploadEndEvent().getSuccess());
        assertTrue(AccountBridgeTest.request("/upload").contains("ftypheic photo"));
    }

    @Test
    public void musicAndVideoUploadsSendTheirChunksAndAFailedVideoStaysListed() throws Exception {
        Map<String, String> answers = new ConcurrentHashMap<>();
        answers.put("/get_authorization", "{\"status\":1,\"error_code\":0,\"data\":{\"authorization\":\"sig\"}}");
        server = AccountBridgeTest.serve(answers);
        answers.put("/initiate", "{\"status\":1,\"error_code\":0,\"data\":{\"upload_host\":\""
                + System.getProperty("remix.http.base") + "/part\",\"upload_id\":\"u1\"}}");
        answers.put("/part", "{\"status\":1,\"error_code\":0,\"data\":{\"part_number\":1,\"total_length\":3000,"
                + "\"filename\":\"song.wav\"}}");
        UserPrefs.setLoginAccount("lumen");
        AppLaunch.start();
        List<Object> events = DartSide.listen("mixes.kugou.channel/upload");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.wav");
        Files.write(file.toPath(), new byte[3000]);

        DartSide.call("uploadMusicFile", onThisPage(file.getPath()));
        DartSide.await(() -> end(events) != null);
        assertTrue(AccountBridgeTest.request("/part").length() >= 3000);
        assertTrue(end(events).getUploadEndEvent().getSuccess());
        assertEquals("song.wav", end(events).getFileName());

        events.clear();
        answers.put("/part", "{\"status\":0,\"error_code\":500,\"data\":{}}");
        Map<String, Object> video = onThisPage(file.getPath());
        video.put("fileName", "clip.wav");
        DartSide.call("uploadVideoFile", video);
        DartSide.await(() -> end(events) != null);
        assertFalse(end(events).getUploadEndEvent().getSuccess());
        Video.FileUploadEntity clip = Video.VideoUploadListResponse.parseFrom((byte[]) DartSide.call("getAllUploadingVideo",
                Video.VideoUploadListRequest.newBuilder().setBase(Base.RequestBase.newBuilder().setUniqueId(
                        (String) video.get("uniqueId"))).build().toByteArray()).get()).getList(0);
        assertEquals("clip.wav", clip.getFileName());
        assertEquals(Video.FileUploadEntity.UploadStatus.error, clip.getUploadState());

        video.remove("path");
        assertTrue(DartSide.call("uploadVideoFile", video).isNotImplemented());
    }

    @Test
    public void theFilePickerAnswersTheChosenSong() throws Exception {
        AppLaunch.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File song = new File(Environment.getExternalStorageDirectory(), "tune.wav");
        Files.write(song.toPath(), new byte[64]);
        // the media framework's part: the song's length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        // Dart opens its upload page over the main screen, and picks the song from there
        e.routeFor(e.b_2.int__2).a(e.b_2.int__2, new HashMap<>(), 0, new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        String page = c_2.do__3().for__2().getContainer().getUniqueId();

        DartSide.Reply chosen = DartSide.call("openFileForMusic", Base.SimpleRequest.newBuilder()
                .setBase(Base.RequestBase.newBuilder().setUniqueId(page).build()).build().toByteArray());
        shadowOf(Looper.getMainLooper()).idle();
        View picker = FragmentLauncher.getCurrentFragment().getView();
        picker.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 720, 1280);
        picker.findViewWithTag(song.getAbsolutePath()).performClick();
        assertEquals(song.getAbsolutePath(), chosen.get());
    }

    /** The upload's end among the events on the upload sink; null before it came. */
    private static Events.UploadFileEvent end(List<Object> events) {
        for (Object event : events.toArray()) {
            try {
                Events.UploadFileEvent upload = Events.UploadFileEvent.parseFrom((byte[]) event);
                if (upload.hasUploadEndEvent()) {
                    return upload;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** A call's arguments as a Flutter page passes them: the file, and the page's unique id. */
    private static Map<String, Object> onThisPage(String path) {
        Map<String, Object> args = new HashMap<>();
        args.put("path", path);
        args.put("uniqueId", c_2.do__3().for__2().getContainer().getUniqueId());
        return args;
    }
}
