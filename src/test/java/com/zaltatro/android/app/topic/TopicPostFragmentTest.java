package com.zaltatro.android.app.topic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.player.comment.topic.RelatedMVPickerFragment;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.network.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The topic post page publishes the user's text. */
@RunWith(RobolectricTestRunner.class)
public class TopicPostFragmentTest {
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty(NetworkManager.BASE_URL_SETTING);
        server.stop(0);
    }

    /** A plain post fails on the server; the user then adds an MV to the post. */
    @Test
    public void afterAFailedPostTheMvPickerOpens() throws Exception {
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        server = DartSide.serve(Collections.emptyMap(), requests);
        AppLaunch.start();
        TopicPostFragment.launchTopicPost(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        TopicPostFragment page = (TopicPostFragment) FragmentLauncher.getCurrentFragment();
        ((EditText) page.getView().findViewById(R.id.awb)).setText("今天的歌真好听");
        TextView send = (TextView) page.getView().findViewById(com.zaltatro.common.R.id.title_bar_btn_send);
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DartSide.await(() -> !requests.isEmpty() && send.isEnabled());

        page.getView().findViewById(R.id.jhy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(FragmentLauncher.getCurrentFragment()),
                FragmentLauncher.getCurrentFragment() instanceof RelatedMVPickerFragment);
    }
}
