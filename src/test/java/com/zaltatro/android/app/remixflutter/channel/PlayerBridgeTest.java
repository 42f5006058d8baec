package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.view.RemixPlayerPageFragment;
import com.zaltatro.datacollect.base.core.StatsServer;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.LocalAudio;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player calls that Flutter pages make on the bridge, after the app's start, with the support process's service up. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBridgeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        AppLaunch.start();
        // the start linked the app to the support process, where the playback service lives
        assertNotNull(PlaybackServiceUtil.getService());
    }

    @After
    public void stopPlayback() {
        PlaybackServiceUtil.pause();
        PlaybackServiceUtil.clearQueue();
        DartSide.await(() -> !PlaybackServiceUtil.isPlaying() && PlaybackServiceUtil.getQueueSize() == 0);
    }

    /** A song map as a Flutter page hands it over: its name and a local WAV of 3 s of silence. */
    private HashMap<String, Object> song(String name) throws IOException {
        File f = new File(LocalAudio.wav(tmp.newFile(name + ".wav"), 3000));
        HashMap<String, Object> map = new HashMap<>();
        map.put("musicName", name);
        map.put("singerName", "singer");
        map.put("mixId", String.valueOf(name.hashCode() & 0xffff));
        map.put("musicpath", f.getPath());
        return map;
    }

    private static String current() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        return wrapper == null ? null : wrapper.getKGMusic().getMusicName();
    }

    private void setData(int index, String... names) throws IOException {
        ArrayList<Object> songs = new ArrayList<>();
        for (String name : names) {
            songs.add(song(name));
        }
        Map<String, Object> args = new HashMap<>();
        args.put("songs", songs);
        args.put("index", index);
        args.put("special_global_id", "collection_3_10001_1_0");
        assertEquals(true, DartSide.call("MusicPlayer_setData", args).get());
    }

    @Test
    public void setDataPlaysTheListFromItsIndex() throws IOException {
        setData(1, "first", "second");
        DartSide.await(() -> PlaybackServiceUtil.isPlaying() && "second".equals(current()));
        assertEquals(2, PlaybackServiceUtil.getQueueSize());
        assertEquals("collection_3_10001_1_0", PlaybackServiceUtil.getCurKGMusicWrapper().getKGMusic().getSource());
    }

    private static Object status() {
        return ((Map<?, ?>) DartSide.call("MusicPlayer_playStatus", null).get()).get("playStatus");
    }

    @Test
    public void theControlsAnswerAsTheServiceStands() throws IOException {
        setData(1, "first", "second");
        DartSide.await(() -> PlaybackServiceUtil.isPlaying() && "second".equals(current()));
        assertEquals(1, status());
        Map<?, ?> info = (Map<?, ?>) DartSide.call("MusicPlayer_info", null).get();
        assertEquals("second", ((Map<?, ?>) info.get("currentSong")).get("musicName"));
        DartSide.call("MusicPlayer_playPrevious", null);
        DartSide.await(() -> PlaybackServiceUtil.isPlaying() && "first".equals(current()));
        DartSide.call("MusicPlayer_pause", null);
        DartSide.await(() -> !PlaybackServiceUtil.isPlaying());
        assertEquals(2, status());
        DartSide.call("MusicPlayer_playToggle", null);
        DartSide.await(() -> PlaybackServiceUtil.isPlaying() && "first".equals(current()));
        DartSide.call("MusicPlayer_playToggle", null);
        DartSide.await(() -> !PlaybackServiceUtil.isPlaying());
        DartSide.call("MusicPlayer_play", null);
        DartSide.await(() -> PlaybackServiceUtil.isPlaying() && "first".equals(current()));
        DartSide.call("MusicPlayer_pause", null);
        DartSide.await(() -> !PlaybackServiceUtil.isPlaying());
        DartSide.call("MusicPlayer_stop", null);
        DartSide.await(() -> !PlaybackServiceUtil.isPlaying());
    }

    @Test
    public void insertDataWithPlayNowPlaysTheInsertedSong() throws IOException {
        setData(0, "first", "second");
        DartSide.await(() -> PlaybackServiceUtil.isPlaying() && "first".equals(current()));
        Map<String, Object> args = new HashMap<>();
        args.put("songs", new ArrayList<>(java.util.Arrays.asList(song("inserted"))));
        args.put("playNow", true);
        DartSide.call("MusicPlayer_insertData", args);
        DartSide.await(() -> PlaybackServiceUtil.isPlaying() && "inserted".equals(current()));
    }

    @Test
    public void toPlayerPageShowsThePlayerPageWithTheSong() throws IOException {
        setData(0, "first", "second");
        DartSide.await(() -> PlaybackServiceUtil.isPlaying() && "first".equals(current()));
        DartSide.call("toPlayerPage", null);
        DartSide.await(() -> FragmentLauncher.getCurrentFragment()
                instanceof RemixPlayerPageFragment);
        assertTrue(FragmentLauncher.getDelegate(FragmentLauncher.MAIN_TASK).getPreviousFragment() instanceof MainFragmentContainer);
        assertTrue(FragmentLauncher.getCurrentFragment().getView().isShown());
        android.widget.TextView name = FragmentLauncher.getCurrentFragment().getView().findViewById(com.zaltatro.android.remix.R.id.f60);
        DartSide.await(() -> "first".contentEquals(name.getText()));
    }

    @Test
    public void aPlayStateOrSongChangeReachesDart() throws IOException {
        java.util.List<Object> events = DartSide.listenEvents("player_status_change");
        java.util.List<Object> songs = DartSide.listenEvents("player_meta_change");
        setData(0, "first", "second");
        DartSide.await(() -> PlaybackServiceUtil.isPlaying() && "first".equals(current()));
        DartSide.await(() -> events.contains(java.util.Collections.singletonMap("status", 1)));
        DartSide.await(() -> songs.stream().anyMatch(e -> "first".equals(((Map<?, ?>) ((Map<?, ?>) e).get("currentSong")).get("musicName"))));
        PlaybackServiceUtil.pause();
        DartSide.await(() -> events.contains(java.util.Collections.singletonMap("status", 2)));
    }

    @Test
    public void anEmptyListPlaysNothing() throws IOException {
        setData(0);
        DartSide.await(() -> !PlaybackServiceUtil.isPlaying());
        assertEquals(0, PlaybackServiceUtil.getQueueSize());
    }

    /** The page's reports: a play's list and source (reportSongPlayAction), BI, an exception and an APM end, which sends them all. */
    @Test
    public void reportsReachTheStatisticsServer() throws Exception {
        Map<?, ?> config = (Map<?, ?>) DartSide.call("nativeConfiger", null).get();
        assertEquals(1, config.get("plat"));
        assertNotNull(config.get("appid"));
        assertNotNull(config.get("mid"));
        try (StatsServer server = new StatsServer()) {
            Map<String, Object> action = new HashMap<>();
            action.put("speicalIdKey", "collection_3_10001_1_0");
            action.put("svarKey", "dailysongs");
            assertEquals(true, DartSide.call("reportSongPlayAction", action).get());
            setData(0, "first", "second");
            DartSide.await(() -> PlaybackServiceUtil.isPlaying() && "first".equals(current()));
            Map<String, Object> bi = new HashMap<>();
            bi.put("a", 20417);
            bi.put("b", "tapbanner");
            bi.put("ex", new HashMap<>(java.util.Collections.singletonMap("svar2", "bannerseven")));
            DartSide.call("biReport", bi);
            Map<String, Object> exception = new HashMap<>();
            exception.put("error", "dartrangeerror");
            exception.put("stackTrace", "main.dart:42");
            DartSide.call("postException", exception);
            DartSide.call("apmStart", new HashMap<>(java.util.Collections.singletonMap("type", 40451)));
            Map<String, Object> apm = new HashMap<>();
            apm.put("type", 40451);
            apm.put("state", 0);
            apm.put("te", "E2");
            DartSide.call("apmEnd", apm);
            DartSide.await(() -> sent(server, "1", "svar1=dailysongs") && sent(server, "1", "svar2=bannerseven")
                    && sent(server, "3", "dartrangeerror") && sent(server, "2", "E2"));
            assertTrue(sent(server, "1", "special_id=collection_3_10001_1_0"));
        }
    }

    private static boolean sent(StatsServer server, String type, String text) {
        return server.records.stream().anyMatch(r -> type.equals(r.optString("type")) && r.optJSONObject("data").toString().contains(text));
    }

    /** A Flutter page's UGC player plays a local file, pauses and plays again, answering its status and uri. */
    @Test
    public void theUgcPlayerPlaysAFileAndAnswersItsStatusAndUri() throws IOException {
        String path = (String) song("clip").get("musicpath");
        java.util.List<Object> events = DartSide.listenEvents("ugc_player_status_change");
        DartSide.call("ugcPlayerSetUri", java.util.Collections.singletonMap("uri", path));
        DartSide.await(() -> PlaybackServiceUtil.isSecondPlayerPlaying());
        assertEquals(path, DartSide.call("ugcPlayerCurrentUri", null).get());
        Object playing = DartSide.call("ugcPlayerStatus", null).get();
        DartSide.call("ugcPlayerPause", null);
        DartSide.await(() -> !PlaybackServiceUtil.isSecondPlayerPlaying());
        assertNotEquals(playing, DartSide.call("ugcPlayerStatus", null).get());
        DartSide.call("ugcPlayerPlay", null);
        DartSide.await(() -> PlaybackServiceUtil.isSecondPlayerPlaying());
        DartSide.await(() -> events.contains(java.util.Collections.singletonMap("status", 2))
                && events.contains(java.util.Collections.singletonMap("status", 1)));
        PlaybackServiceUtil.stopKGSecondPlayer();
    }
}
