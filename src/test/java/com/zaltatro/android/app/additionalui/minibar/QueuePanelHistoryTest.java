package com.zaltatro.android.app.additionalui.minibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueListHistoryPageFragment;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.player.queue.QueueCacheManager;
import com.zaltatro.common.player.queue.QueueInfoCache;
import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playing bar's queue button opens the queue panel, whose pages after the current queue are the queues played before. */
@RunWith(RobolectricTestRunner.class)
public class QueuePanelHistoryTest {

    @Test
    public void queueButtonShowsTheQueuePlayedBeforeAsSecondPage() throws Exception {
        MediaActivity main = AppLaunch.start();
        // A queue was replaced by another: the app kept it with its info.
        QueueInfoEntity info = new QueueInfoEntity();
        info.title = "Road trip";
        info.id = 7;
        QueueInfoCache.saveCurQueue(info);
        KGMusic music = new KGMusic();
        music.setDisplayName("Night Drive");
        QueueCacheManager.getInstance().updateQueue(new KGMusicWrapper[]{new KGMusicWrapper(music, "test")});

        main.findViewById(R.id.ctu).performClick();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.swipe_viewpage);
        DartSide.await(() -> pager.getAdapter().getCount() == 2);
        Fragment history = main.getSupportFragmentManager().findFragmentByTag("QueueListHistoryPageFragment0");
        assertTrue(String.valueOf(history), history instanceof QueueListHistoryPageFragment);
        final ListView songs = (ListView) history.getView().findViewById(R.id.c9o);
        DartSide.await(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 0);
        assertEquals(1, songs.getAdapter().getCount());
    }
}
