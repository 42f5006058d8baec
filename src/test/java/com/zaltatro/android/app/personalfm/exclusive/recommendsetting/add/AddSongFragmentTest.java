package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.KGMusicDao;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Adding songs to the recommendation source, picked from the recently played ones. */
@RunWith(RobolectricTestRunner.class)
public class AddSongFragmentTest {

    public static class Page extends DelegateFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    private static void waitFor(KGRecyclerView list) throws InterruptedException {
        for (int i = 0; i < 500 && ((KGRecyclerView.Adapter) list.getAdapter()).getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A played song that is gone from the library left the whole list on its error view. */
    @Test
    public void recentPlaysListTheSongsStillStoredWhenOneIsGone() throws InterruptedException {
        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        KGMusic song = new KGMusic();
        song.setHashValue("0123456789abcdef0123456789abcdef");
        song.setDisplayName("歌手 - 夜路");
        DownloadCacheDao.insertRecord(KGMusicDao.insertMusic(song), 1, null);
        DownloadCacheDao.insertRecord(999999, 2, null);

        FragmentManager manager = activity.getSupportFragmentManager();
        Page page = new Page();
        manager.beginTransaction().add(android.R.id.content, page).commitNow();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("search_bundle_locked_song", new ArrayList<ItemContracts.RecommendSettingSongCommonItem>());
        page.startFragment(AddMainFragment.class, bundle);
        manager.executePendingTransactions();
        KGRecyclerView sources = (KGRecyclerView) manager.findFragmentById(android.R.id.content).getView().findViewById(R.id.ipe);
        waitFor(sources);
        sources.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        sources.layout(0, 0, 480, 800);
        sources.findViewHolderForAdapterPosition(0).itemView.performClick();
        manager.executePendingTransactions();

        View view = manager.findFragmentById(android.R.id.content).getView();
        KGRecyclerView songs = (KGRecyclerView) view.findViewById(R.id.ipi);
        waitFor(songs);
        assertEquals(View.GONE, view.findViewById(R.id.d5n).getVisibility());
        assertEquals(1, ((KGRecyclerView.Adapter) songs.getAdapter()).getCount());
    }
}
