package com.zaltatro.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.peripheral.connect.SupportService;
import com.zaltatro.framework.service.notification.NotificationController;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The playback service as the app reaches it: started by the support process, driven through PlaybackServiceUtil. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String wav(String name, int ms) throws IOException {
        return LocalAudio.wav(tmp.newFile(name), ms);
    }

    private KGMusicWrapper song(String name, int ms) throws IOException {
        KGMusic music = new KGMusic();
        music.setDisplayName(name);
        music.setFilePath(wav(name + ".wav", ms));
        return new KGMusicWrapper(music, "test");
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds: fee checks answer on their own thread. */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            run(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The manifest runs SupportService in the support process, where the playback service lives. */
    private static void startService() {
        KGCommonApplication.processType = 0; // the support process's type
        Robolectric.buildService(SupportService.class).create();
        run(0);
        assertNotNull(PlaybackServiceUtil.getService());
    }

    private final List<String> broadcasts = new ArrayList<>();

    /** The service outlives the test (it is made once per process): it is left stopped, with no queue. */
    @After
    public void stopPlayback() {
        PlaybackServiceUtil.pause();
        PlaybackServiceUtil.clearQueue();
        await(() -> !PlaybackServiceUtil.isPlaying() && PlaybackServiceUtil.getQueueSize() == 0);
        await(LocalAudio.playerThreadsDrained());
    }

    /** Starts the service and plays a queue of songs of 3 s from the first. */
    private void playQueue(String... names) throws IOException {
        startService();
        Context context = RuntimeEnvironment.getApplication();
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.zaltatro.android.music.playstatechanged"));
        KGMusicWrapper[] queue = new KGMusicWrapper[names.length];
        for (int i = 0; i < names.length; i++) {
            queue[i] = song(names[i], 3000);
        }
        PlaybackServiceUtil.setPlayMode(PlayMode.REPEAT_ALL.getValue());
        PlaybackServiceUtil.playAll(context, queue, 0, 0L, false, null);
        await(() -> PlaybackServiceUtil.isPlaying() && names[0].equals(current()));
    }

    private static String current() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        return wrapper == null ? null : wrapper.getDisplayName();
    }

    @Test
    public void playsPausesResumesSeeksAndSkipsThroughTheQueue() throws IOException {
        playQueue("a", "b", "c");
        assertEquals(3, PlaybackServiceUtil.getQueueSize());
        await(() -> broadcasts.contains("com.zaltatro.android.music.playstatechanged"));

        PlaybackServiceUtil.pause();
        await(() -> !PlaybackServiceUtil.isPlaying());
        PlaybackServiceUtil.play();
        await(PlaybackServiceUtil::isPlaying);

        PlaybackServiceUtil.pause();
        await(() -> !PlaybackServiceUtil.isPlaying());
        PlaybackServiceUtil.seek(2000);
        await(() -> PlaybackServiceUtil.getCurrentPosition() == 2000);
        PlaybackServiceUtil.play();
        await(PlaybackServiceUtil::isPlaying);

        PlaybackServiceUtil.playNext(0);
        await(() -> "b".equals(current()) && PlaybackServiceUtil.isPlaying());
        PlaybackServiceUtil.playPrevious(0);
        await(() -> "a".equals(current()) && PlaybackServiceUtil.isPlaying());

        // the end of a song plays the next one
        run(3500);
        await(() -> "b".equals(current()) && PlaybackServiceUtil.isPlaying());
    }

    @Test
    public void playModesChooseTheNextSong() throws IOException {
        playQueue("a", "b", "c");
        PlaybackServiceUtil.setPlayMode(PlayMode.REPEAT_SINGLE.getValue());
        assertEquals(PlayMode.REPEAT_SINGLE, PlaybackServiceUtil.getPlayMode());
        run(3500);
        await(() -> PlaybackServiceUtil.isPlaying() && PlaybackServiceUtil.getCurrentPosition() < 3000);
        assertEquals("a", current());

        PlaybackServiceUtil.setPlayMode(PlayMode.REPEAT_ALL.getValue());
        PlaybackServiceUtil.playPrevious(0);
        await(() -> "c".equals(current()) && PlaybackServiceUtil.isPlaying());
        run(3500);
        await(() -> "a".equals(current()) && PlaybackServiceUtil.isPlaying());

        PlaybackServiceUtil.setPlayMode(PlayMode.RANDOM.getValue());
        run(3500);
        await(() -> !"a".equals(current()) && PlaybackServiceUtil.isPlaying());
    }

    @Test
    public void aSongThatFailsToLoadGivesWayToTheNext() throws IOException {
        startService();
        // a file that is there but that the player can't read
        File bad = tmp.newFile("bad.wav");
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("not audio"));
        KGMusic broken = new KGMusic();
        broken.setDisplayName("bad");
        broken.setFilePath(bad.getPath());
        KGMusicWrapper[] queue = {new KGMusicWrapper(broken, "test"), song("b", 3000)};
        PlaybackServiceUtil.playAll(RuntimeEnvironment.getApplication(), queue, 0, 0L, false, null);
        await(() -> "b".equals(current()) && PlaybackServiceUtil.isPlaying());
    }

    @Test
    public void dislikingThePlayingSongPlaysTheNextAndKeepsTheQueue() throws IOException {
        startService();
        KGMusicWrapper[] queue = {song("a", 3000), song("b", 3000), song("c", 3000)};
        for (int i = 0; i < queue.length; i++) {
            queue[i].getMusic().setMixId(501 + i);
        }
        PlaybackServiceUtil.playAll(RuntimeEnvironment.getApplication(), queue, 0, 0L, false, null);
        await(() -> "a".equals(current()) && PlaybackServiceUtil.isPlaying());

        PlaybackServiceUtil.handleDislikedSong(1, 501);
        await(() -> "b".equals(current()) && PlaybackServiceUtil.isPlaying());
        // the rest of the queue stays
        KGMusicWrapper[] left = PlaybackServiceUtil.getQueue();
        assertEquals("c", left[left.length - 1].getDisplayName());
    }

    /** The playback notification, as the status bar holds it; null before there is one. */
    private static Notification playNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(NotificationController.NOTIFICATION_ID);
    }

    @Test
    public void theCollapsedNotificationLetsTheUserPause() throws IOException {
        playQueue("a", "b");
        await(() -> playNotification() != null);
        Notification notification = playNotification();
        int[] compact = notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS);
        List<String> shown = new ArrayList<>();
        for (int index : compact) {
            shown.add(String.valueOf(notification.actions[index].title));
        }
        assertTrue(shown.toString(), shown.contains("PlayOrPause"));
    }

    @Test
    public void aKuqunPausedWhileItsStreamStillLoadsStops() {
        startService();
        // Android's part: the kuqun's stream takes 5 s to prepare, and a player may not be stopped before it is
        // prepared (a device throws)
        String stream = "https://kuqun.example/live/7";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60_000, 5_000));
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        PlaybackServiceUtil.setKuqunUrl(stream);
        PlaybackServiceUtil.playKuqun(7L, null, "");
        run(1000);
        PlaybackServiceUtil.pauseKuqun();
        run(6000);
        assertFalse(PlaybackServiceUtil.isKuqunPlaying());
    }
}
