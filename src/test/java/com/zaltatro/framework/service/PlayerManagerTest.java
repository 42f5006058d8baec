package com.zaltatro.framework.service;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The playback service's player manager plays a queue of local files, one after another. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    /** A song in the app's storage: a mono 8 kHz 16-bit WAV of ms milliseconds of silence, its length told to Robolectric's MediaPlayer. */
    private KGMusicWrapper song(String name, int ms) throws IOException {
        int samples = 8 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        File dir = new File(StoragePaths.externalFilesDir, "music");
        dir.mkdirs();
        File f = new File(dir, name + ".wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        KGFile file = new KGFile();
        file.setFilePath(f.getPath());
        file.setDisplayName(name);
        file.setMusicHash(name);
        file.setFileHash(name);
        file.setDuration(ms);
        file.setExtName(".wav");
        KGMusicWrapper wrapper = new KGMusicWrapper(file, "/test");
        wrapper.setFilePath(f.getPath());
        return wrapper;
    }

    /** Lets ms pass in steps of 100 ms, the player's own handler threads doing their work at each step. */
    private static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void playsTheQueueAndMovesToTheNextSongAtTheEnd() throws IOException {
        KGCommonApplication.processType = 0; // the support process, where the player manager lives
        KGMusicWrapper first = song("first", 2000);
        KGMusicWrapper second = song("second", 5000);
        PlayerManager manager = PlayerManager.getInstance();

        manager.playWrappers(new KGMusicWrapper[]{first, second}, 0, true, true);
        run(500);
        assertSame(first, manager.getCurrentItem());
        assertTrue(manager.isPlaying());

        run(2500);
        assertSame(second, manager.getCurrentItem());
        assertTrue(manager.isPlaying());
    }
}
