package com.zaltatro.android.netmusic.discovery.dailybills.history;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.dailybills.protocol.HistoryBillsProtocol;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list of past daily bills: each row shows the day and the first two songs of that day's bill. */
@RunWith(RobolectricTestRunner.class)
public class HistoryBillAdapterTest {

    /** The user scrolls from a day with songs to a day whose bill has none; the recycled row showed the other day's songs. */
    @Test
    public void aRecycledRowShowsNoSongsOfAnotherDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        HistoryBillAdapter adapter = new HistoryBillAdapter(activity);
        HistoryBillsProtocol.BillItem full = new HistoryBillsProtocol.BillItem();
        full.date = "20261217";
        full.songs = Arrays.asList(song("夜曲"), song("晴天"));
        HistoryBillsProtocol.BillItem empty = new HistoryBillsProtocol.BillItem();
        empty.date = "20261216";
        empty.songs = new ArrayList<>();
        adapter.setData(Arrays.asList(full, empty));

        View row = adapter.getView(0, null, list);
        assertEquals("夜曲", ((TextView) row.findViewById(R.id.fd9)).getText().toString());
        row = adapter.getView(1, row, list);

        assertEquals("2026.12.16", ((TextView) row.findViewById(R.id.fd6)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.fd9)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.fd_)).getText().toString());
    }

    private static KGSong song(String name) {
        KGSong song = new KGSong("每日推荐");
        song.setDisplayName(name);
        return song;
    }
}
