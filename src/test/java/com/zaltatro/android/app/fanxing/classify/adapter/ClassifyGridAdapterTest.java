package com.zaltatro.android.app.fanxing.classify.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.classify.entity.Room;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rows of a classify page's room list, two rooms a row. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyGridAdapterTest {

    /** A row that held an odd list's blank cell is reused when the next page fills it. */
    @Test
    public void aRowWithABlankCellShowsTheRoomThatFillsItLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup list = new FrameLayout(activity);
        ClassifyRoomAdapter cells = new ClassifyRoomAdapter(activity);
        ClassifyGridAdapter rows = new ClassifyGridAdapter(activity, cells);
        cells.setRoomList(rooms(3));
        ViewGroup row = (ViewGroup) rows.getView(1, null, list);

        cells.setRoomList(rooms(4));
        ViewGroup again = (ViewGroup) rows.getView(1, row, list);

        TextView name = (TextView) again.getChildAt(1).findViewById(R.id.kan_classify_room_name);
        assertEquals("singer 4", name.getText().toString());
    }

    private static List<Room> rooms(int count) {
        List<Room> rooms = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            Room room = new Room();
            room.setNickName("singer " + i);
            rooms.add(room);
        }
        return rooms;
    }
}
