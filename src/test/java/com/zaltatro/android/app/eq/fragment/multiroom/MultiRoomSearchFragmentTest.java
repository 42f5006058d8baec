package com.zaltatro.android.app.eq.fragment.multiroom;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
        Map<String, String> answers = new HashMap<>();
        List<String> requests = new CopyOnWriteArrayList<>();
        server = DartSide.serve(answers, requests); // no answer for the search: it fails

        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        Page page = new Page();
        manager.beginTransaction().add(android.R.id.content, page).commitNow();
        Bundle args = new Bundle();
        args.putParcelableArrayList("selected_music", new ArrayList<>());
        page.startFragment(MultiRoomSearchFragment.class, args);
        manager.executePendingTransactions();
        View root = manager.findFragmentById(android.R.id.content).getView();

        ((TextView) root.findViewById(R.id.mv2)).setText("晴天");
        root.findViewById(R.id.mv1).performClick();
        View loading = root.findViewById(R.id.mv6);
        assertEquals(View.VISIBLE, loading.getVisibility());
        DartSide.await(() -> requests.toString().contains("keyword=%E6%99%B4%E5%A4%A9")
                && loading.getVisibility() == View.GONE);
    }
}
