package com.zaltatro.android.app.player.runmode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.zaltatro.android.remix.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The run-mode panel over the player, with its pause, resume and end buttons. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRunViewTest {

    /** Once the panel shows resume and end, a tap on resume brings the pause button back. */
    @Test
    public void resumeAfterTheResetBringsThePauseButtonBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerRunView runView = new PlayerRunView(activity);
        activity.setContentView(runView);
        shadowOf(Looper.getMainLooper()).idle();

        EventBus.getDefault().post(new RunControlEvent((short) 14));
        View pause = runView.findViewById(R.id.e1w);
        View resume = runView.findViewById(R.id.dzq);
        assertEquals(View.VISIBLE, resume.getVisibility());

        resume.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.GONE, resume.getVisibility());
    }
}
