package com.zaltatro.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.database.ProviderRouter;
import com.zaltatro.common.filemanager.hash.FileHashMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A song stored with its 320 kbit/s hash keeps it, and is found again by it. */
@RunWith(RobolectricTestRunner.class)
public class KGMusicDaoTest {

    @Test
    public void songStoredWithItsHighQualityHashIsFoundByIt() {
        Robolectric.setupContentProvider(ProviderRouter.class, DatabaseContract.AUTHORITY);
        KGMusic song = new KGMusic();
        song.setHashValue("0123456789abcdef0123456789abcdef");
        song.setH320HashValue("fedcba9876543210fedcba9876543210");
        song.setDisplayName("歌手 - 歌");
        long id = KGMusicDao.insertMusic(song);
        assertTrue(id > 0);

        assertEquals("0123456789abcdef0123456789abcdef", FileHashMapper.getMappedHash("fedcba9876543210fedcba9876543210"));
        assertEquals("fedcba9876543210fedcba9876543210", KGMusicDao.getKGMusicById(id).getHash320());
    }
}
