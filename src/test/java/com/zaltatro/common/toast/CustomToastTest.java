package com.zaltatro.common.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A toast with the app's icon layout is shown in the middle of the screen with its text. */
@RunWith(RobolectricTestRunner.class)
public class CustomToastTest {

    @Test
    public void iconToastIsShownWithItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Toast toast = CustomToast.showIconToastSafely(activity, -1, "Saved to the playlist", Toast.LENGTH_SHORT);

        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals(Gravity.CENTER, toast.getGravity());
        TextView text = toast.getView().findViewById(R.id.comm_progress_description);
        assertEquals("Saved to the playlist", text.getText().toString());
        assertEquals(View.GONE, toast.getView().findViewById(R.id.comm_progress_loading).getVisibility());
    }
}
