package com.zaltatro.android.netmusic.ablumstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.audiobook.asset.MineProgramMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's purchased programs page, paged from the server. */
@RunWith(RobolectricTestRunner.class)
public class AudioBookMyFragmentTest {

    /** The server's total shrank: the next page comes empty, and the books already shown stay. */
    @Test
    public void anEmptyLaterPageKeepsTheBooksShown() throws Exception {
        AppLaunch.start();
        final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        // The server answers one request at a time, the last noted one being the one it answers.
        Map<String, String> answers = new HashMap<String, String>() {
            @Override
            public String get(Object path) {
                if (!"/v1/user/bought_books".equals(path)) {
                    return null;
                }
                return requests.get(requests.size() - 1).matches(".*[?&]page=1(&.*| .*)")
                        ? "{\"status\":1,\"total\":30,\"info\":[{\"album_id\":71,\"album_name\":\"Tales\"},"
                        + "{\"album_id\":72,\"album_name\":\"Fables\"}]}"
                        : "{\"status\":1,\"total\":30,\"info\":[]}";
            }
        };
        HttpServer server = DartSide.serve(answers, requests);
        try {
            // No page of this version opens the programs page: the test opens it as MineProgramTabHelper would.
            Bundle args = new Bundle();
            args.putBoolean("is_from_mine_tab", true);
            FragmentLauncher.startFragment(MineProgramMainFragment.class, args);
            shadowOf(Looper.getMainLooper()).idle();
            DartSide.await(() -> FragmentLauncher.getTopFragment().getView() != null
                    && FragmentLauncher.getTopFragment().getView().findViewById(R.id.b21) != null);
            FragmentLauncher.getTopFragment().getView().findViewById(R.id.b21).performClick();
            DartSide.await(() -> requests.stream().filter(r -> r.startsWith("/v1/user/bought_books")).count() >= 2);
            AudioBookMyFragment page = (AudioBookMyFragment) FragmentLauncher.getTopFragment();
            // the second page came: the loading row under the list went, or the list did
            DartSide.await(() -> page.footerView.getVisibility() == View.GONE || page.contentList.getVisibility() == View.GONE);

            assertEquals(View.VISIBLE, page.contentList.getVisibility());
            assertNotEquals(View.VISIBLE, page.getView().findViewById(R.id.sx).getVisibility());
        } finally {
            server.stop(0);
        }
    }
}
