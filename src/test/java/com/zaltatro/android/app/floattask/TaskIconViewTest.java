package com.zaltatro.android.app.floattask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The floating window's hub draws the icons of the waiting mini apps inside its disc. */
@RunWith(RobolectricTestRunner.class)
public class TaskIconViewTest {

    @Test
    public void twoIconsSitSideBySideAcrossTheDisc() {
        Context context = RuntimeEnvironment.getApplication();
        View hub = LayoutInflater.from(context).inflate(R.layout.float_task_layout, null);
        TaskIconView icons = (TaskIconView) hub.findViewById(R.id.float_task_item_icon_view);
        List<TaskIconView.Frame> frames = new ArrayList<>();
        frames.add(new TaskIconView.Frame(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), "app-a"));
        frames.add(new TaskIconView.Frame(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), "app-b"));
        icons.setFrames(frames);
        hub.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        hub.layout(0, 0, hub.getMeasuredWidth(), hub.getMeasuredHeight());

        Tiles tiles = new Tiles();
        icons.onDraw(tiles);

        assertEquals(2, tiles.left.size());
        assertEquals(0f, tiles.left.get(0), 0.5f);
        assertEquals(icons.getWidth(), tiles.right.get(1), 0.5f);
        assertTrue(tiles.left.get(1) > tiles.left.get(0));
    }

    /** Notes where each icon lands on the view. */
    private static final class Tiles extends Canvas {
        final List<Float> left = new ArrayList<>();
        final List<Float> right = new ArrayList<>();
        private final Deque<Float> saved = new ArrayDeque<>();
        private float dx;

        @Override
        public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
            left.add(dx + x);
            right.add(dx + x + bitmap.getWidth());
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
        }

        @Override
        public void translate(float x, float y) {
            dx += x;
        }

        @Override
        public int save() {
            saved.push(dx);
            return saved.size() - 1;
        }

        @Override
        public void restore() {
            dx = saved.pop();
        }

        @Override
        public void restoreToCount(int count) {
            while (saved.size() > count) {
                restore();
            }
        }
    }
}
