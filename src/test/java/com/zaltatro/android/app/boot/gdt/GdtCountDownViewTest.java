package com.zaltatro.android.app.boot.gdt;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The skip button over a splash ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GdtCountDownViewTest {

    /** The button shows again when it is drawn a second time, as after an invalidate. */
    @Test
    public void theSkipButtonShowsOnEveryDraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GdtCountDownView skip = new GdtCountDownView(activity);
        skip.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        skip.layout(0, 0, 200, 60);
        skip.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)));

        Bitmap again = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        skip.draw(new Canvas(again));
        assertNotEquals(Color.TRANSPARENT, again.getPixel(100, 30));
    }
}
