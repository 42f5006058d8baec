package com.zaltatro.android.app.player.comment.topic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.player.comment.topic.model.TopicRecord;
import com.zaltatro.android.app.player.comment.topic.model.TopicStatus;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.network.NetworkManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The comment's topic picker searches the server's topics as the user types. */
@RunWith(RobolectricTestRunner.class)
public class TopicPickerFragmentTest {
    private HttpServer server;
    private final CountDownLatch longerAsked = new CountDownLatch(1);
    private final CountDownLatch shorterAnswered = new CountDownLatch(1);

    @After
    public void stop() {
        System.clearProperty(NetworkManager.BASE_URL_SETTING);
        server.stop(0);
    }

    /** Each search answers one topic named after its keyword; "夜" answers only once "夜曲" was asked, and first. */
    private void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/subject/v3/search", exchange -> {
            String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
            String keyword = query.matches(".*\\bsubject_name=.*") ? query.replaceAll(".*\\bsubject_name=([^&]*).*", "$1") : "";
            try {
                if ("夜".equals(keyword)) {
                    longerAsked.await(5, TimeUnit.SECONDS);
                } else if ("夜曲".equals(keyword)) {
                    longerAsked.countDown();
                    shorterAnswered.await(5, TimeUnit.SECONDS);
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] reply = ("{\"status\":1,\"count\":1,\"all_subject_list\":[{\"subject_name\":\"话题" + keyword
                    + "\",\"subject_hash\":\"h" + keyword.length() + "\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            if ("夜".equals(keyword)) {
                shorterAnswered.countDown();
            }
        });
        server.start();
        System.setProperty(NetworkManager.BASE_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The user types on while the search for the first letter is still under way. */
    @Test
    public void theListShowsTheTopicsOfTheLastKeyword() throws Exception {
        serve();
        AppLaunch.start();
        TopicPickerFragment.startTopicPicker(null, null, 2);
        shadowOf(Looper.getMainLooper()).idle();
        TopicPickerFragment page = (TopicPickerFragment) FragmentLauncher.getCurrentFragment();
        ListView list = (ListView) page.getView().findViewById(R.id.fw3);
        DartSide.await(() -> shownTopics(list).contains("话题"));

        EditText input = (EditText) page.getView().findViewById(R.id.g7v);
        input.setText("夜");
        shadowOf(Looper.getMainLooper()).idle();
        input.setText("夜曲");
        shadowOf(Looper.getMainLooper()).idle();

        DartSide.await(() -> shownTopics(list).contains("话题夜曲"));
        assertTrue(shownTopics(list).toString(), !shownTopics(list).contains("话题夜"));
    }

    private static List<String> shownTopics(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof TopicStatus && ((TopicStatus) row).getPayload() instanceof TopicRecord) {
                names.add(((TopicRecord) ((TopicStatus) row).getPayload()).getCover());
            }
        }
        return names;
    }
}
