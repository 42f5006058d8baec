package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playlist channel and a category page of it, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverySpecialFragmentTest {
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty("remix.http.base");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void titleBackButtonGoesBack() throws Exception {
        AppLaunch.start();
        shadowOf(Looper.getMainLooper()).idle();
        AbsFrameworkFragment tabs = FragmentLauncher.getCurrentFragment();
        tabs.startFragment(DiscoverySpecialFragment.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        DiscoverySpecialFragment channel = (DiscoverySpecialFragment) FragmentLauncher.getCurrentFragment();

        assertTrue(channel.getTitleDelegate().getBackButton().performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tabs, FragmentLauncher.getCurrentFragment());
        assertFalse(channel.isAdded());
    }

    @Test
    public void categoryPageBackButtonGoesBack() throws Exception {
        AppLaunch.start();
        shadowOf(Looper.getMainLooper()).idle();
        AbsFrameworkFragment tabs = FragmentLauncher.getCurrentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", 3);
        bundle.putString("category_name", "rock");
        tabs.startFragment(DiscoverySpecialSubNewFragment.class, bundle);
        shadowOf(Looper.getMainLooper()).idle();
        DiscoverySpecialSubNewFragment page = (DiscoverySpecialSubNewFragment) FragmentLauncher.getCurrentFragment();

        assertTrue(page.getTitleDelegate().getBackButton().performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tabs, FragmentLauncher.getCurrentFragment());
        assertFalse(page.isAdded());
    }

    @Test
    public void themeTabWithNoPlaylistsShowsItsList() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String json = exchange.getRequestURI().getPath().endsWith("gettheme_songidlist")
                    ? "{\"status\":1,\"data\":{\"theme_list_title\":\"Themes\",\"theme_list\":[]}}"
                    : "{\"status\":0}";
            byte[] reply = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("remix.http.base", "http://127.0.0.1:" + server.getAddress().getPort());
        AppLaunch.start();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_CATEGORY_NAME", "动态主题");
        bundle.putInt("BUNDLE_KEY_CATEGORY_ID", 1085);
        FragmentLauncher.getCurrentFragment().startFragment(DiscoverySpecialFragment.class, bundle);
        shadowOf(Looper.getMainLooper()).idle();

        DiscoveryScenePlaylistSubFragment themes = null;
        for (Fragment page : FragmentLauncher.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (page instanceof DiscoveryScenePlaylistSubFragment) {
                themes = (DiscoveryScenePlaylistSubFragment) page;
            }
        }
        long deadline = System.currentTimeMillis() + 30_000;
        while (themes.recyclerView.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertEquals(View.VISIBLE, themes.recyclerView.getVisibility());
    }
}
