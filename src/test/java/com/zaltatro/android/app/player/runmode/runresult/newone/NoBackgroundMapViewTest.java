package com.zaltatro.android.app.player.runmode.runresult.newone;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.player.runmode.runresult.entity.GeoPoint;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The run's track on the share picture, drawn without a map under it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoBackgroundMapViewTest {

    /** A run with a single location fix shows its start and end marker in the middle of the picture. */
    @Test
    public void aRunWithOneFixShowsItsMarkerInTheMiddle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View page = LayoutInflater.from(activity).inflate(R.layout.cb3, null);
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
        NoBackgroundMapView track = page.findViewById(R.id.dbe);
        ArrayList<GeoPoint> fixes = new ArrayList<>();
        fixes.add(new GeoPoint(39.9042, 116.4074));

        track.setLatLng(fixes);
        Bitmap picture = Bitmap.createBitmap(track.getWidth(), track.getHeight(), Bitmap.Config.ARGB_8888);
        track.draw(new Canvas(picture));

        assertNotEquals(Color.TRANSPARENT, picture.getPixel(track.getWidth() / 2, track.getHeight() / 2));
    }
}
