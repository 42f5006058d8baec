package com.zaltatro.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.database.ProviderRouter;
import com.zaltatro.framework.database.DownloadTaskDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The download manager, opened over a page, lists the song downloads: running ones with their progress, then finished ones. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerFragmentTest {

    public static class Page extends DelegateFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    private static DownloadTask task(String hash, int state, long done, long total) {
        DownloadTask task = new DownloadTask();
        task.setSourceUrl("key-" + hash);
        task.setHash(hash);
        task.setState(state);
        task.setStartOffset(done);
        task.setTotalSize(total);
        return task;
    }

    @Test
    public void listsRunningThenFinishedDownloads() throws InterruptedException {
        Robolectric.setupContentProvider(ProviderRouter.class, DatabaseContract.AUTHORITY);
        DownloadTaskDao.addDownloadTask(task("finished", DownloadTaskDao.STATE_SUCCEEDED, 100, 100));
        DownloadTaskDao.addDownloadTask(task("running", 1, 25, 100));

        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        Page page = new Page();
        manager.beginTransaction().add(android.R.id.content, page).commitNow();
        page.startFragment(DownloadManagerFragment.class, null);
        manager.executePendingTransactions();
        Fragment top = manager.findFragmentById(android.R.id.content);
        assertTrue(top instanceof DownloadManagerFragment);

        ListView list = (ListView) top.getView().findViewById(R.id.screen_page_list);
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("running 25%", list.getAdapter().getItem(0));
        assertEquals("finished", list.getAdapter().getItem(1));
        TextView title = (TextView) top.getView().findViewById(R.id.common_title_bar_text);
        assertEquals(activity.getString(R.string.screens_download_manager), title.getText().toString());
        DownloadManagerFragment.onAppExit();
    }
}
