package com.zaltatro.common.player.kgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The MediaPlayer engine that the player managers drive: play, pause and resume, seek, end, and a source that fails. */
@RunWith(RobolectricTestRunner.class)
public class KGPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    /** A mono 8 kHz 16-bit WAV of ms milliseconds of silence; Robolectric's MediaPlayer is told its length. */
    private String wav(String name, int ms) throws IOException {
        int samples = 8 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return f.getPath();
    }

    private KGPlayer newPlayer() {
        KGPlayer player = new KGPlayer(RuntimeEnvironment.getApplication());
        player.setEventListener(new KGPlayer.EventListener() {
            public void onVideoSizeChanged(KGPlayer p, int w, int h) { }
            public void onSeekComplete(KGPlayer p) { events.add("seek"); }
            public void onInfo(KGPlayer p, int what, int extra) { events.add("status" + extra); }
            public void onInfoString(KGPlayer p, int what, int extra, String data) { }
            public void onInfoData(KGPlayer p, int what, int extra, byte[] datas) { }
            public void onError(KGPlayer p, int what, int extra) { events.add("error"); }
            public void onCompletion(KGPlayer p) { events.add("completion"); }
            public void onPrepared(KGPlayer p) { events.add("prepared"); }
            public void onProgress(KGPlayer p, int percent) { }
        });
        return player;
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsPausesResumesSeeksAndCompletes() throws IOException {
        KGPlayer player = newPlayer();
        player.setDataSource(wav("a.wav", 3000));
        player.prepareAsync();
        run(0);
        assertTrue(events.contains("prepared"));
        assertEquals(3000, player.getDuration());

        player.start();
        assertTrue(player.isPlaying());
        run(1000);
        player.pause();
        int paused = player.getCurrentPosition();
        assertFalse(player.isPlaying());
        assertEquals(KGPlayer.STATUS_PAUSED, player.getStatus());
        run(1000);
        assertEquals(paused, player.getCurrentPosition());

        player.seekTo(2500);
        run(0);
        assertTrue(events.contains("seek"));
        assertEquals(2500, player.getCurrentPosition());
        player.start();
        run(1000);
        assertTrue(events.contains("completion"));
        assertEquals(KGPlayer.STATUS_COMPLETED, player.getStatus());
        assertTrue(events.contains("status" + KGPlayer.STATUS_STARTED));
    }

    @Test
    public void pausedWhileBufferingStaysPausedWhenBufferingEnds() throws IOException {
        KGPlayer player = newPlayer();
        player.setDataSource(wav("b.wav", 3000));
        player.prepareAsync();
        run(0);
        player.start();
        shadowOf(player.getMediaPlayer()).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        player.pause();
        shadowOf(player.getMediaPlayer()).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(KGPlayer.STATUS_PAUSED, player.getStatus());
        assertTrue(player.isSeekable());
    }

    @Test
    public void sourceThatFailsReachesOnError() {
        String missing = new File(tmp.getRoot(), "missing.wav").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
        KGPlayer player = newPlayer();
        player.setDataSource(missing);
        assertTrue(events.contains("error"));
        assertEquals(KGPlayer.STATUS_ERROR, player.getStatus());
        player.prepareAsync();
        player.start();
        assertFalse(player.isPlaying());
    }
}
