package com.zaltatro.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.common.entity.KGSong;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the player tells a song's files and lists apart. */
@RunWith(RobolectricTestRunner.class)
public class SongFileTest {

    private static KGSong song(String hash) {
        KGSong song = new KGSong("test");
        song.setHash(hash);
        return song;
    }

    @Test
    public void listHashFollowsTheSongsAndTheirOrder() {
        String ab = DisplayUtils.getListHash(Arrays.asList(song("a"), song("b")), 20);
        assertEquals(ab, DisplayUtils.getListHash(Arrays.asList(song("a"), song("b")), 20));
        assertNotEquals(ab, DisplayUtils.getListHash(Arrays.asList(song("b"), song("a")), 20));
        assertEquals(ab, DisplayUtils.hashOf(new Object[] {song("a"), song("b")}));
    }

    @Test
    public void encryptedAndCachedFilesAreKnownByTheirSuffix() throws Exception {
        assertTrue(FileUtils2.isEncryptedFile("/music/a.kgm"));
        assertFalse(FileUtils2.isEncryptedFile("/music/a.mp3"));
        assertTrue(FileUtils2.isCacheFile("/cache/a.kgtmp"));
        assertFalse(FileUtils2.isLocalPath("http://host/a.mp3"));

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File from = new File(dir, "a.mp3");
        FileUtils2.writeText(from.getPath(), "x");
        assertEquals(0, FileUtils2.moveFile(from.getPath(), new File(dir, "b.mp3").getPath()));
        assertFalse(from.exists());
        assertTrue(FileUtils2.isValidFile(new File(dir, "b.mp3").getPath()));
        assertEquals(-1, FileUtils2.moveFile(from.getPath(), new File(dir, "c.mp3").getPath()));
    }
}
