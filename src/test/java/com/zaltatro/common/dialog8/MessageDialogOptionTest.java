package com.zaltatro.common.dialog8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A message dialog opened with two option rows: a click on each reaches the dialog's listener. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogOptionTest {

    @Test
    public void eachOptionClickReachesListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setMessage("Delete the song?");
            dialog.addOptionRow("Delete");
            dialog.addOptionRow("Delete with file");
            dialog.setButtonMode(3);
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    clicks.add("positive");
                }

                @Override
                public void onNegativeClick() {
                    clicks.add("negative");
                }

                @Override
                public void onOptionClick(DialogOption option) {
                    clicks.add(option.getIndex() + ":" + option.getText());
                }
            });
            dialog.show();
            assertTrue(dialog.isShowing());
            ViewGroup options = dialog.getmOptionArea();
            assertEquals(2, options.getChildCount());
            assertTrue(options.getChildAt(row).performClick());
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
        assertEquals("0:Delete", clicks.get(0));
        assertEquals("1:Delete with file", clicks.get(1));
        assertEquals(2, clicks.size());
    }
}
