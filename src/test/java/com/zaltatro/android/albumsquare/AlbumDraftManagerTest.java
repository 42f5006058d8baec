package com.zaltatro.android.albumsquare;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.app.AppLaunch;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A music photo draft copies its pictures into its own folder each time it is saved or published. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDraftManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savingADraftAgainKeepsOneCopyOfEachPicture() throws Exception {
        AppLaunch.start();
        File picture = folder.newFile("beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumDraftManager drafts = AlbumDraftManager.getInstance();
        drafts.createNewDraft();
        AlbumImageEntry entry = new AlbumImageEntry(picture.getPath());
        drafts.getImageEntries().add(entry);

        drafts.copyOriginFiles();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drafts.copyOriginFiles();

        File copies = new File(entry.getPath()).getParentFile();
        assertArrayEquals(new String[]{"0+" + entry.getCpoyTime() + ".jpg"}, copies.list());
        drafts.clearInstance();
    }
}
