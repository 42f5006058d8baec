package com.zaltatro.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screen's loading dialog: a plain one, shown after a fee check's, tells the fee check of nothing. */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    @Test
    public void aLaterPlainDialogKeepsNoListenerOfAnEarlierOne() throws Exception {
        MediaActivity main = AppLaunch.start();
        final List<String> heard = new ArrayList<>();
        // a fee check shows the dialog with its key listener, then a page waits with a dismiss listener
        main.showCheckFeeProgressDialog(R.string.d0p, (shown, keyCode, event) -> {
            heard.add("key");
            return false;
        });
        main.dismissProgressDialog();
        main.showProgressDialog(shown -> heard.add("dismissed"));
        main.dismissProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        heard.clear();

        // later a plain loading dialog, which the user closes with back
        main.showProgressDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        main.dismissProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", heard.toString());
    }
}
