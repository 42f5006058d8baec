package com.zaltatro.android.download.downloaded;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.localmusic.LocalAudiosMainFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.framework.database.DownloadTaskDao;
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

/** The local music page's download tab lists the finished song downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedManagerFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopPlayback() {
        PlaybackServiceUtil.pause();
        PlaybackServiceUtil.clearQueue();
        DartSide.await(() -> !PlaybackServiceUtil.isPlaying() && PlaybackServiceUtil.getQueueSize() == 0);
    }

    @Test
    public void theShortcutsLocalMusicPageListsADownloadedSongInItsDownloadTab() throws Exception {
        AppLaunch.start();
        String path = LocalAudio.wav(tmp.newFile("Singer - Downloaded Song.wav"), 3000);
        DownloadTask task = new DownloadTask();
        task.setSourceUrl(path);
        task.setHash("downloadedhash");
        task.setFileName("Singer - Downloaded Song");
        task.setDownloadType(0);
        task.setState(DownloadTaskDao.STATE_SUCCEEDED);
        DownloadTaskDao.addDownloadTask(task);
        // the downloaded song plays while the user opens the local music page from the launcher's shortcut
        KGMusic music = new KGMusic();
        music.setDisplayName("Singer - Downloaded Song");
        music.setFilePath(path);
        PlaybackServiceUtil.playAll(RuntimeEnvironment.getApplication(), new KGMusicWrapper[] {new KGMusicWrapper(music, "test")},
                0, 0L, false, null);
        DartSide.await(PlaybackServiceUtil::isPlaying);

        AppLaunch.newIntent(new Intent("com.zaltatro.android.show_localmusic_page"));
        DartSide.await(() -> FragmentLauncher.getTopFragment() instanceof LocalAudiosMainFragment);
        final LocalAudiosMainFragment local = (LocalAudiosMainFragment) FragmentLauncher.getTopFragment();
        ((SwipeTabView) local.getView().findViewById(com.zaltatro.common.R.id.title_bar_tab_view))
                .getTabView(LocalAudiosMainFragment.DOWNLOAD_TAB_INDEX).performClick();

        final DownloadedSongAdapter[] list = new DownloadedSongAdapter[1];
        DartSide.await(() -> {
            for (Fragment child : local.getChildFragmentManager().getFragments()) {
                if (child instanceof DownloadedManagerFragment && child.getView() != null) {
                    list[0] = (DownloadedSongAdapter) ((DownloadedManagerFragment) child).getRecyclerViewDelegate()
                            .getRecyclerView().getAdapter();
                }
            }
            return list[0] != null && list[0].getDownloadedCount() == 1;
        });
        assertEquals("downloadedhash", list[0].getTask(0).getHash());
    }
}
