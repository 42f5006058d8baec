package com.zaltatro.android.app.minigame.invite.quicmatch;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quick-match game list of the invite page: section headers and game rows. */
@RunWith(RobolectricTestRunner.class)
public class QuickMatchAdapterTest {

    /** A game row shows the game's name instead of failing on a row that holds one game. */
    @Test
    public void aGameRowShowsTheGamesName() throws Exception {
        MediaActivity main = AppLaunch.start();
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        QuickMatchAdapter adapter = new QuickMatchAdapter();
        adapter.setItems(new ArrayList<Object>(Arrays.<Object>asList("全部",
                new AppItem(0, 0, 7, 3, "", "", "Chess", "", "", 1))));

        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);

        assertEquals("Chess", ((TextView) row.itemView.findViewById(R.id.l4j).findViewById(R.id.kx7)).getText().toString());
    }
}
