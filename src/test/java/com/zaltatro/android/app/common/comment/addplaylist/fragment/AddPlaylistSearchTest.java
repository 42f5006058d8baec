package com.zaltatro.android.app.common.comment.addplaylist.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.framework.netmusic.protocol.base.ClassificationRequest;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The comment's add-playlist page searches the server's playlists by keyword, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class AddPlaylistSearchTest {
    private HttpServer server;
    /** The page number of each search the server was asked. */
    private final List<String> pages = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        System.clearProperty(NetworkManager.BASE_URL_SETTING);
        server.stop(0);
    }

    /** A full page of 20 playlists; the first ask for page 2 fails, as a dropped connection does. */
    private void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/special_search", exchange -> {
            String page = exchange.getRequestURI().getRawQuery().replaceAll(".*\\bpage=(\\d+).*", "$1");
            pages.add(page);
            if ("2".equals(page) && pages.indexOf("2") == pages.size() - 1) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            StringBuilder info = new StringBuilder();
            for (int i = 0; i < 20; i++) {
                info.append(i == 0 ? "" : ",").append("{\"global_collection_id\":\"collection_3_").append(page).append(i)
                        .append("\",\"specialname\":\"夜跑 ").append(page).append('-').append(i).append("\"}");
            }
            byte[] reply = ("{\"status\":1,\"data\":{\"total\":100,\"info\":[" + info + "]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty(NetworkManager.BASE_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        serve();
        AppLaunch.start();
        ConfigManager.getInstance().applyConfig(new JSONObject()
                .put(ClassificationRequest.URL.name, "http://search.service.example/v1/special_search"));
        FragmentLauncher.startFragment(AddPlaylistMainFragment.class, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        AddPlaylistMainFragment page = (AddPlaylistMainFragment) FragmentLauncher.getCurrentFragment();

        // the user opens the search bar, types a name and searches
        assertTrue(page.getView().findViewById(R.id.hsm).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.getView().findViewById(R.id.a8e)).setText("夜跑");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getView().findViewById(R.id.ddi).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        APSearchResultFragment results = (APSearchResultFragment) page.getFragmentManager()
                .findFragmentByTag("APSearchResultFragment");
        DartSide.await(() -> results.adapter.getCount() == 20);

        // scrolling to the end asks for page 2, which fails; scrolling to the end again asks for page 2 anew
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) results.getView().findViewById(com.zaltatro.common.R.id.recycler_view);
        list.smoothScrollToPosition(20);
        DartSide.await(() -> pages.size() >= 2 && list.getScrollState() == 0 && !list.isLoading());
        if (results.adapter.getCount() == 20) {
            // back to the top at once: a smooth scroll up may not have started when the list is idle again
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            list.smoothScrollToPosition(20);
        }
        DartSide.await(() -> results.adapter.getCount() >= 40);
        assertEquals("[1, 2, 2]", pages.subList(0, 3).toString());
        assertEquals("夜跑 2-0", results.adapter.getItem(20).playlist.getListName());
    }
}
