package com.zaltatro.android.app.clipboardcmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.FlutterPages;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dialog of a command found on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ClipBoardCmdDialogTest {

    /** Its action button opens the page that the command names. */
    @Test
    public void theActionButtonOpensTheCommandsPage() throws Exception {
        MediaActivity main = AppLaunch.start();
        ClipBoardCmdCheckProtocol.ClipBoardCmdResult result = new ClipBoardCmdCheckProtocol.ClipBoardCmdResult();
        result.setData("data=" + Uri.encode("{\"cmd\":1032004,\"jsonStr\":{\"routeName\":\""
                + FlutterPages.Route.PLAYLIST_PAGE + "\"}}"));
        ClipBoardCmdDialog dialog = new ClipBoardCmdDialog(main, result);
        dialog.show();
        assertTrue(dialog.findViewById(R.id.gwl).performClick());
        DartSide.await(() -> FragmentLauncher.getTopFragment() instanceof FlutterContainerFragment);
        assertEquals(FlutterPages.Route.PLAYLIST_PAGE,
                FragmentLauncher.getTopFragment().getArguments().getString(FlutterContainerFragment.urlArgKey));
    }
}
