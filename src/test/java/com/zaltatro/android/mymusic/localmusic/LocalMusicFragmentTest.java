package com.zaltatro.android.mymusic.localmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The local music page, opened over a page, lists the local songs that are not deleted. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicFragmentTest {

    public static class Page extends DelegateFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    private static void addLocalSong(DatabaseWrapper db, String name, int deleted) {
        ContentValues song = new ContentValues();
        song.put("display_name", name);
        song.put("hashValue", "hash-" + name);
        long songId = db.insert("kugou_songs", null, song);
        ContentValues local = new ContentValues();
        local.put("songid", songId);
        local.put("is_delete", deleted);
        db.insert("localmusic", null, local);
    }

    @Test
    public void listsLocalSongsButNotDeletedOnes() throws InterruptedException {
        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        DatabaseWrapper db = DatabaseHelperV7.getHelper(activity).getWritableDatabase();
        addLocalSong(db, "Night Drive", 0);
        addLocalSong(db, "Gone", 1);

        FragmentManager manager = activity.getSupportFragmentManager();
        Page page = new Page();
        manager.beginTransaction().add(android.R.id.content, page).commitNow();
        page.startFragment(LocalMusicFragment.class, null);
        manager.executePendingTransactions();
        View view = manager.findFragmentById(android.R.id.content).getView();

        ListView list = (ListView) view.findViewById(R.id.screen_page_list);
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Night Drive", list.getAdapter().getItem(0));
        assertEquals(View.GONE, view.findViewById(R.id.screen_page_empty).getVisibility());
    }
}
