package com.zaltatro.android.app.miniapp.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The toast that a mini app shows on its page. */
@RunWith(RobolectricTestRunner.class)
public class ToastViewTest {

    /** A toast shown again before the first one ends stays for the whole new duration. */
    @Test
    public void aToastShownAgainStaysForItsWholeDuration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastView toast = new ToastView(activity, null);
        toast.setResId(-1);
        toast.setMillis(1500);
        toast.setTitle("已保存");
        toast.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        toast.setTitle("已发送");
        toast.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(View.VISIBLE, toast.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, toast.getVisibility());
    }
}
