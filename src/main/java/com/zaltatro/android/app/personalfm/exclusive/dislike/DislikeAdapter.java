/*
 * Shows each dislike reason, a TrashEntries entry, as one row of a KGRecyclerView list. setItems
 * copies the caller's entries into the adapter's own list, and getCount and getItem read from that
 * list. onBoundViewHolder and refresh both hand the entry, its position and the adapter to
 * ItemHolder.bind. bind picks the row text from the entry's concrete type and uses the adapter's
 * list size to decide whether the row's divider shows.
 */
package com.zaltatro.android.app.personalfm.exclusive.dislike;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class DislikeAdapter extends KGRecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Created empty in the constructor and only refilled in place by setItems, so the list that
     * holders read through the adapter stays the same object.
     */
    private ArrayList<TrashEntries.TrashEntry> items;

    public DislikeAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Each row comes from the c64 layout, and ItemHolder looks up its title, divider and icon
        // views once when it is created.
        ItemHolder holder = new ItemHolder(inflater.inflate(R.layout.c64, parent, false));
        return holder;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).bind(getItem(position), position, this);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Clears and then copies, so later changes to the caller's list do not reach the adapter; the
     * argument must not be null, or addAll throws.
     */
    public void setItems(ArrayList<TrashEntries.TrashEntry> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public TrashEntries.TrashEntry getItem(int position) {
        // Returns null for a position at or past the end instead of throwing, and bind then
        // returns without touching the row.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    private static class ItemHolder extends KGRecyclerView.ViewHolder {
        TextView titleView;
        View divider;
        ImageView iconView;
        View itemView;

        @Override
        public void refresh(Object data, int position, Object adapter) {
            bind((TrashEntries.TrashEntry) data, position, adapter);
        }

        ItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.tencent.talvarix.R.id.title);
            divider = itemView.findViewById(com.zaltatro.common.R.id.line);
            iconView = itemView.findViewById(R.id.f1);
            this.itemView = itemView;
        }

        public void bind(TrashEntries.TrashEntry trashEntry, int position, Object adapter) {
            if (trashEntry == null) {
                return;
            }
            // The adapter argument must be a DislikeAdapter, because bind reads its items list
            // directly.
            DislikeAdapter dislikeAdapter = ((DislikeAdapter) adapter);
            // The divider is hidden only on the last row: with 4 items, position 3 has no divider
            // and positions 0 to 2 show one.
            if (position == dislikeAdapter.items.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // Singer and song rows also store the singer id or the song hash as the title view's
            // tag. The blank, placeholder and callback kinds set only fixed text.
            if (trashEntry instanceof TrashEntries.SingerEntry) {
                TrashEntries.SingerEntry singerEntry = ((TrashEntries.SingerEntry) trashEntry);
                titleView.setText(String.format(Locale.CHINA, "屏蔽歌手：%s", singerEntry.getSingerName()));
                titleView.setTag(singerEntry.getSingerId());
            } else if (trashEntry instanceof TrashEntries.SongEntry) {
                TrashEntries.SongEntry songEntry = (TrashEntries.SongEntry) trashEntry;
                titleView.setText("对这首歌不感兴趣");
                titleView.setTag(songEntry.getSongHash());
            } else if (trashEntry instanceof TrashEntries.BlankEntry) {
                titleView.setText("重复推荐");
            } else if (trashEntry instanceof TrashEntries.PlaceholderEntry) {
                titleView.setText("添加想屏蔽的歌手");
            } else if (trashEntry instanceof TrashEntries.CallbackEntry) {
                titleView.setText("对歌单不感兴趣");
            }
        }
    }
}
