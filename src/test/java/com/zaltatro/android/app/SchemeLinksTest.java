package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.additionalui.playingbar.BottomTabView;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.musiccircle.fragment.DynamicActivityDynamicFragment;
import com.zaltatro.android.musiccircle.fragment.DynamicActivityFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.service.LocalAudio;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A link that another app hands the main screen while a song plays (mixesurl://start.weixin?{json}) runs the
 * command it names.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeLinksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MediaActivity startPlaying() throws Exception {
        MediaActivity main = AppLaunch.start();
        KGMusic music = new KGMusic();
        music.setDisplayName("Singer - Song");
        music.setFilePath(LocalAudio.wav(tmp.newFile("Singer - Song.wav"), 3000));
        PlaybackServiceUtil.playAll(RuntimeEnvironment.getApplication(), new KGMusicWrapper[] {new KGMusicWrapper(music, "test")},
                0, 0L, false, null);
        DartSide.await(PlaybackServiceUtil::isPlaying);
        return main;
    }

    @After
    public void stopPlayback() {
        PlaybackServiceUtil.pause();
        PlaybackServiceUtil.clearQueue();
        DartSide.await(() -> !PlaybackServiceUtil.isPlaying() && PlaybackServiceUtil.getQueueSize() == 0);
    }

    private static Intent link(String json) {
        return new Intent("com.zaltatro.android.action.callup_for_scheme").putExtra("data", "mixesurl://start.weixin?" + json);
    }

    @Test
    public void aCommandWithoutItsDataLeavesThePageAsItIs() throws Exception {
        startPlaying();
        Fragment page = FragmentLauncher.getTopFragment();
        AppLaunch.newIntent(link("{\"cmd\":301}"));
        assertSame(page, FragmentLauncher.getTopFragment());
    }

    @Test
    public void aRouteOpenedWithoutTheTabBarHidesIt() throws Exception {
        MediaActivity main = startPlaying();
        AppLaunch.newIntent(link("{\"cmd\":1032004,\"jsonStr\":\"{\\\"routeName\\\":\\\"" + FlutterPages.Route.PLAYLIST_PAGE
                + "\\\",\\\"isShowTabBar\\\":false}\"}"));
        DartSide.await(() -> FragmentLauncher.getTopFragment() instanceof FlutterContainerFragment
                && FragmentLauncher.getTopFragment().getView() != null);
        assertEquals(FlutterPages.Route.PLAYLIST_PAGE,
                FragmentLauncher.getTopFragment().getArguments().getString(FlutterContainerFragment.urlArgKey));
        assertFalse(tabBar(main.getWindow().getDecorView()).isPageResume());
    }

    @Test
    public void anActivityPageRefreshedToNoPostsShowsNoOldOnes() throws Exception {
        Map<String, String> answers = new HashMap<>();
        HttpServer server = DartSide.serve(answers, new CopyOnWriteArrayList<>());
        try {
            answers.put("/v1/activity/homepage", "{\"status\":1,\"data\":{\"value\":2,\"list\":["
                    + "{\"id\":\"501\",\"content\":\"First post\"},{\"id\":\"502\",\"content\":\"Second post\"}]}}");
            startPlaying();
            AppLaunch.newIntent(link("{\"cmd\":890,\"jsonStr\":\"{\\\"id\\\":7,\\\"name\\\":\\\"Walk\\\"}\"}"));
            DartSide.await(() -> FragmentLauncher.getTopFragment() instanceof DynamicActivityFragment);
            DynamicActivityDynamicFragment[] tab = new DynamicActivityDynamicFragment[1];
            DartSide.await(() -> (tab[0] = shownTab(FragmentLauncher.getTopFragment())) != null && posts(tab[0]) > 0);

            answers.put("/v1/activity/homepage", "{\"status\":1,\"data\":{\"value\":0,\"list\":[]}}");
            PullToRefreshBase<?> pull = find(tab[0].getView(), PullToRefreshBase.class);
            long now = SystemClock.uptimeMillis();
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            for (int y = 150; y <= 1200; y += 150) {
                pull.dispatchTouchEvent(MotionEvent.obtain(now, now + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 1200, 0));
            DartSide.await(() -> !pull.isRefreshing());
            assertEquals(0, posts(tab[0]));
        } finally {
            System.clearProperty("remix.http.base");
            server.stop(0);
        }
    }

    private static DynamicActivityDynamicFragment shownTab(Fragment page) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof DynamicActivityDynamicFragment && f.getView() != null) {
                return (DynamicActivityDynamicFragment) f;
            }
        }
        return null;
    }

    private static int posts(Fragment tab) {
        ListView list = find(tab.getView(), ListView.class);
        if (list == null || list.getAdapter() == null) {
            return 0;
        }
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static BottomTabView tabBar(View view) {
        if (view instanceof BottomTabView) {
            return (BottomTabView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BottomTabView bar = tabBar(((ViewGroup) view).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }
}
