package com.zaltatro.android.albumsquare.square.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentPicTextEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The music photo pages: editing a draft's photos with its song, and picking the place of a post. */
@RunWith(RobolectricTestRunner.class)
public class AlbumSquarePagesTest {

    /** A draft that kept its song opens the edit page; the music switch goes off and on again. */
    @Test
    public void aDraftsSongIsSwitchedOffAndOnInTheEditPage() throws Exception {
        AppLaunch.start();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumDraftManager.getInstance().createNewDraft();
        List<AlbumImageEntry> photos = new ArrayList<>();
        photos.add(new AlbumImageEntry(photo.getPath()));
        AlbumDraftManager.getInstance().setImageEntries(photos);
        AlbumContentPicTextEntity draft = AlbumDraftManager.getInstance().getContentEntity();
        draft.setSongName("晴天");
        draft.setSingerName("歌手");
        draft.setSongId("730001");
        draft.setSongHash("fc4be23b4e972707f36b8a828a93ba8a");
        // the pages that pick photos open the edit page so, once the photos are cropped
        FragmentLauncher.startFragment(AlbumContentEditPreviewFragment.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        AbsFrameworkFragment edit = FragmentLauncher.getCurrentFragment();
        assertTrue(String.valueOf(edit), edit instanceof AlbumContentEditPreviewFragment);

        View musicSwitch = edit.getView().findViewById(R.id.evn);
        musicSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        musicSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(edit, FragmentLauncher.getCurrentFragment());
    }

    /** With the permission held and GPS on, the place page locates at once: the fix (none here) comes back. */
    @Test
    public void thePlacePageLocatesAsItOpens() throws Exception {
        AppLaunch.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the publish page opens it so, with no place chosen yet
        AlbumContentSelectLocationFragment.startSelectLocation(FragmentLauncher.getCurrentFragment(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(FragmentLauncher.getCurrentFragment()),
                FragmentLauncher.getCurrentFragment() instanceof AlbumContentSelectLocationFragment);
        // the failed fix ends the wait there and then, long before the page's 15 s timeout
        assertEquals("请求网络失败,请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
