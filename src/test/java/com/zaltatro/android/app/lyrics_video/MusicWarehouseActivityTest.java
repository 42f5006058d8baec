package com.zaltatro.android.app.lyrics_video;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.zaltatro.android.app.lyrics_video.view.WarehouseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The music library that the lyric video page opens for picking a song. */
@RunWith(RobolectricTestRunner.class)
public class MusicWarehouseActivityTest {
    @Test
    public void recreatedLibraryShowsOneWarehouse() {
        ActivityController<MusicWarehouseActivity> library =
                Robolectric.buildActivity(MusicWarehouseActivity.class).setup();

        library.recreate();

        int warehouses = 0;
        for (Fragment f : library.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof WarehouseFragment) {
                warehouses++;
            }
        }
        assertEquals(1, warehouses);
    }
}
