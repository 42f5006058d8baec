package com.zaltatro.common.filemanager.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.service.ipc.filemanager.FileManagerService.FileManagerServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A file that the file manager holds is found again by its key until its last holder lets it go. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerServiceTest {

    @Test
    public void heldFileIsFoundByKeyUntilReleased() throws Exception {
        com.zaltatro.framework.service.ipc.filemanager.FileManagerService fms =
                FileManagerServiceStub.asInterface(FileManagerService.getInstance().asIpcCallback());
        KGFile file = new KGFile();
        file.setFileKey("song-hash-128");
        file.setFilePath("/sdcard/remix/cache/song.mp3");
        FileHolder player = new FileHolder(1, "player");
        FileHolder preload = new FileHolder(2, "preload");

        long[] ids = fms.updateFilesIds(new KGFile[]{file}, player, true);
        fms.attachHolder(ids[0], preload);

        assertSame(file, fms.getFileByName("song-hash-128"));
        assertSame(file, fms.findFileByPath("/sdcard/remix/cache/song.mp3"));
        assertArrayEquals(ids, fms.updateFilesIds(new KGFile[]{file}, player, false));
        assertTrue(fms.checkAttach(ids[0], player));

        // One holder letting go keeps the file for the other; the last one drops it.
        assertTrue(fms.releaseFile(ids[0], player));
        assertFalse(fms.checkAttach(ids[0], player));
        assertSame(file, fms.getFileByName("song-hash-128"));
        fms.releaseHolder(preload);
        assertNull(fms.getFileByName("song-hash-128"));
        assertNull(fms.getFileById(ids[0]));
    }
}
