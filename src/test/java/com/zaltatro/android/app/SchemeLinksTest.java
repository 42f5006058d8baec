package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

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
            pullDown(pull);
            DartSide.await(() -> !pull.isRefreshing());
            assertEquals(0, posts(tab[0]));
        } finally {
            System.clearProperty("remix.http.base");
            server.stop(0);
        }
    }

    @Test
    public void aPageThatArrivesAfterARefreshAddsNoOldPosts() throws Exception {
        // The feed holds 501 to 504, and its second page is slow; then a new post, 500, is the only one.
        AtomicBoolean renewed = new AtomicBoolean();
        CountDownLatch pageAsked = new CountDownLatch(1);
        CountDownLatch pageGoes = new CountDownLatch(1);
        AtomicBoolean pageSent = new AtomicBoolean();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/v1/activity/homepage", exchange -> {
            String asked = "&" + exchange.getRequestURI().getRawQuery() + "&"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "&";
            String page;
            if (asked.contains("&value=0&")) {
                page = renewed.get() ? feed(1, 500) : feed(2, 501, 502);
            } else if (!renewed.get()) {
                pageAsked.countDown();
                try {
                    pageGoes.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                page = feed(4, 503, 504);
            } else {
                page = feed(0);
            }
            byte[] reply = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            pageSent.set(pageGoes.getCount() == 0);
        });
        server.start();
        System.setProperty("remix.http.base", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            startPlaying();
            AppLaunch.newIntent(link("{\"cmd\":890,\"jsonStr\":\"{\\\"id\\\":7,\\\"name\\\":\\\"Walk\\\"}\"}"));
            DynamicActivityDynamicFragment[] tab = new DynamicActivityDynamicFragment[1];
            DartSide.await(() -> FragmentLauncher.getTopFragment() instanceof DynamicActivityFragment
                    && (tab[0] = shownTab(FragmentLauncher.getTopFragment())) != null && posts(tab[0]) == 2);
            PullToRefreshBase<?> pull = find(tab[0].getView(), PullToRefreshBase.class);
            drag(pull, 250, 20);
            DartSide.await(() -> pageAsked.getCount() == 0);

            renewed.set(true);
            ListView list = find(tab[0].getView(), ListView.class);
            drag(pull, 20, 250);
            DartSide.await(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
            pullDown(pull);
            DartSide.await(() -> !pull.isRefreshing() && posts(tab[0]) == 1);
            pageGoes.countDown();
            DartSide.await(pageSent::get);
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            assertEquals(1, posts(tab[0]));
        } finally {
            pageGoes.countDown();
            System.clearProperty("remix.http.base");
            server.stop(0);
        }
    }

    private static String feed(long next, int... ids) {
        StringBuilder list = new StringBuilder();
        for (int id : ids) {
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"content\":\"Post ").append(id).append("\"}");
        }
        return "{\"status\":1,\"data\":{\"value\":" + next + ",\"list\":[" + list + "]}}";
    }

    /** The user pulls the list down from its top and lets go. */
    private static void pullDown(View pull) {
        drag(pull, 100, 1200);
    }

    /** A finger down at from, moved in steps to to, and lifted. */
    private static void drag(View view, int from, int to) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 8, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, to, 0));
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
