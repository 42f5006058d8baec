package com.zaltatro.android.app.eq.fragment.multiroom;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The party's song search, opened over a page as the add-music page opens it. */
@RunWith(RobolectricTestRunner.class)
public class MultiRoomSearchFragmentTest {

    public static class Page extends DelegateFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("remix.http.base");
    }

    @Test
    public void aFailedSearchEndsTheLoading() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        server = DartSide.serve(new HashMap<>(), requests); // no answer for the search: it fails
        View root = searchFor("晴天");
        View loading = root.findViewById(R.id.mv6);
        assertEquals(View.VISIBLE, loading.getVisibility());
        DartSide.await(() -> requests.toString().contains("keyword=%E6%99%B4%E5%A4%A9")
                && loading.getVisibility() == View.GONE);
    }

    @Test
    public void aSearchShowsTheSongsFound() throws Exception {
        Map<String, String> answers = new HashMap<>();
        answers.put("/v1/song", "{\"status\":1,\"data\":{\"total\":2,\"lists\":["
                + "{\"songname\":\"晴天\",\"singername\":\"甲\",\"hash\":\"A1\"},"
                + "{\"songname\":\"晴天 (live)\",\"singername\":\"乙\",\"hash\":\"B2\"}]}}");
        server = DartSide.serve(answers, new CopyOnWriteArrayList<>());
        RecyclerView list = searchFor("晴天").findViewById(R.id.jmh);
        DartSide.await(() -> list.getChildCount() == 3); // the two songs and the list's loading footer
        assertEquals("晴天", ((TextView) list.getChildAt(0).findViewById(com.zaltatro.common.R.id.tv_song_name)).getText().toString());
        assertEquals("晴天 (live)", ((TextView) list.getChildAt(1).findViewById(com.zaltatro.common.R.id.tv_song_name)).getText().toString());
    }

    /** Opens the search over a page, as the add-music page does, types the word and presses search; returns its view. */
    private static View searchFor(String word) {
        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        Page page = new Page();
        manager.beginTransaction().add(android.R.id.content, page).commitNow();
        Bundle args = new Bundle();
        args.putParcelableArrayList("selected_music", new ArrayList<>());
        page.startFragment(MultiRoomSearchFragment.class, args);
        manager.executePendingTransactions();
        View root = manager.findFragmentById(android.R.id.content).getView();
        ((TextView) root.findViewById(R.id.mv2)).setText(word);
        root.findViewById(R.id.mv1).performClick();
        return root;
    }
}
