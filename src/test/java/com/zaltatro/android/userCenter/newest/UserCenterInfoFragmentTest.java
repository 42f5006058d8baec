package com.zaltatro.android.userCenter.newest;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The info tab of a user's page, as the user center puts it into its tabs. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterInfoFragmentTest {

    /** The user center's page, holding its tabs. */
    public static class Page extends DelegateFragment {
        static final int TABS = View.generateViewId();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout tabs = new FrameLayout(inflater.getContext());
            tabs.setId(TABS);
            return tabs;
        }
    }

    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("remix.http.base");
        ConfigManager.getInstance().putString("fan_badge_list_url", null);
    }

    @Test
    public void theFanBadgeRowShowsAtMostTenBadges() throws Exception {
        // twelve badges; the eleventh is one the user doesn't wear
        StringBuilder badges = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            badges.append(i == 0 ? "" : ",").append("{\"status\":").append(i == 10 ? 0 : 1)
                    .append(",\"small_pic\":\"\",\"singer_id\":").append(100 + i).append("}");
        }
        Map<String, String> answers = new HashMap<>();
        answers.put("/fansbadge", "{\"status\":1,\"data\":{\"user_have_list\":[" + badges + "]}}");
        server = DartSide.serve(answers, new CopyOnWriteArrayList<>());
        ConfigManager.getInstance().putString("fan_badge_list_url", System.getProperty("remix.http.base") + "/fansbadge");

        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        Page page = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        UserCenterInfoFragment info = new UserCenterInfoFragment();
        Bundle args = new Bundle();
        args.putLong("extra_userid", 20002L);
        info.setArguments(args);
        page.getChildFragmentManager().beginTransaction().add(Page.TABS, info).commitNow();

        LinearLayout row = info.getView().findViewById(R.id.jp3);
        DartSide.await(() -> row.getChildCount() > 0);
        assertEquals(10, row.getChildCount());
    }
}
