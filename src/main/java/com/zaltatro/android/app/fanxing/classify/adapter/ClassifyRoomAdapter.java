package com.zaltatro.android.app.fanxing.classify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.classify.entity.Room;
import com.zaltatro.android.remix.R;
import com.zaltatro.fanxing.ums.exposure.UmsExposureReporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The rooms of a classify list, one cell each (cover, anchor, viewers); {@link ClassifyGridAdapter}
 * lays the cells out in rows. It also gathers the rooms that the list has shown, for the exposure
 * reports.
 */
public class ClassifyRoomAdapter extends BaseAdapter {

    /** Hears a tap on a room's cell. */
    public interface OnRoomClickListener {
        void onRoomClick(Room room, int position);
    }

    private final Context context;
    private final List<Room> rooms = new ArrayList<>();
    /** The rooms shown on screen since the list was last cleared, by room id. */
    private final LinkedHashMap<Integer, Room> shownRooms = new LinkedHashMap<>();
    private OnRoomClickListener clickListener;
    /** The category the list shows; the room it opens is entered under it. */
    private int categoryId;
    /** Whether the category is the one with its own refresh interval (24). */
    private boolean specialCategory;
    /** How the category shows its rooms: 1 one room a row, else two. */
    private int displayType;

    public ClassifyRoomAdapter(Context context) {
        this.context = context;
    }

    /** The rooms to show; the caller refreshes the list. */
    public void setRoomList(List<Room> list) {
        if (list == rooms) {
            return;
        }
        rooms.clear();
        if (list != null) {
            rooms.addAll(list);
        }
    }

    public List<Room> getRoomList() {
        return rooms;
    }

    /** Drops the rooms and the record of the rooms shown. */
    public void clear() {
        rooms.clear();
        shownRooms.clear();
        notifyDataSetChanged();
    }

    public void setOnRoomClickListener(OnRoomClickListener listener) {
        this.clickListener = listener;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setSpecialCategory(boolean specialCategory) {
        this.specialCategory = specialCategory;
    }

    public boolean isSpecialCategory() {
        return specialCategory;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /** Rooms a row: one for display type 1, else two. */
    public int getColumnCount() {
        return displayType == 1 ? 1 : 2;
    }

    /** The rooms the list shows now and has shown since it was cleared, for the page's own exposure event. */
    public UmsExposureReporter.Exposure collectExposure(ListView listView) {
        return collectExposureWithEvent(listView, null);
    }

    /** As collectExposure, for the given exposure event. */
    public UmsExposureReporter.Exposure collectExposureWithEvent(ListView listView, String eventId) {
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                collectShown(listView.getChildAt(i));
            }
        }
        return new UmsExposureReporter.Exposure(eventId, new ArrayList<>(shownRooms.values()));
    }

    private void collectShown(View view) {
        Object tag = view.getTag(R.id.kan_classify_room_cover);
        if (tag instanceof Room) {
            Room room = (Room) tag;
            shownRooms.put(room.getRoomId(), room);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectShown(group.getChildAt(i));
            }
        }
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Room getItem(int position) {
        return position >= 0 && position < rooms.size() ? rooms.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Room room = getItem(position);
        return room == null ? position : room.getRoomId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.kan_classify_room, parent, false);
        final Room room = getItem(position);
        ImageView cover = (ImageView) cell.findViewById(R.id.kan_classify_room_cover);
        TextView name = (TextView) cell.findViewById(R.id.kan_classify_room_name);
        TextView viewers = (TextView) cell.findViewById(R.id.kan_classify_room_viewers);
        cell.setTag(R.id.kan_classify_room_cover, room);
        if (room == null) {
            return cell;
        }
        name.setText(room.getNickName());
        viewers.setText(context.getString(R.string.kan_classify_viewers, room.getViewerNum()));
        Glide.with(context).load(room.getImgPath()).into(cover);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRoomClick(room, position);
                }
            }
        });
        return cell;
    }
}
