package com.zaltatro.android.app.topic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.player.comment.topic.RelatedMVPickerFragment;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.network.NetworkManager;

import java.net.URLDecoder;
import java.time.Duration;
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

    /** An MV picked from the video search goes out with the post under its own video id. */
    @Test
    public void aPickedMvIsPostedWithItsVideoId() throws Exception {
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        server = DartSide.serve(Collections.singletonMap("/v1/search/mv", "{\"status\":1,\"data\":{\"total\":1,"
                + "\"info\":[{\"mv_id\":4077,\"mv_hash\":\"a1b2c3\",\"mv_name\":\"晴天\",\"singer\":\"林\"}]}}"), requests);
        AppLaunch.start();
        TopicPostFragment.launchTopicPost(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        TopicPostFragment page = (TopicPostFragment) FragmentLauncher.getCurrentFragment();
        page.getView().findViewById(R.id.jhy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = FragmentLauncher.getCurrentFragment().getView();
        ((EditText) picker.findViewById(com.zaltatro.common.R.id.search_edit)).setText("晴天");
        picker.findViewById(com.zaltatro.common.R.id.search_main_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView results = picker.findViewById(R.id.fvo);
        DartSide.await(() -> results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ((EditText) page.getView().findViewById(R.id.awb)).setText("看这个");
        page.getView().findViewById(com.zaltatro.common.R.id.title_bar_btn_send).performClick();
        DartSide.await(() -> requests.toString().contains("video_id"));
        String post = URLDecoder.decode(requests.stream().filter(r -> r.contains("video_id")).findFirst().get(), "UTF-8");
        assertTrue(post, post.contains("\"video_id\":\"4077\""));
    }
}
