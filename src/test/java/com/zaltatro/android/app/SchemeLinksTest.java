package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.additionalui.playingbar.BottomTabView;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.framework.service.LocalAudio;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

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
