package com.zaltatro.android.audiobook.programselect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The episodes of a program to choose for download: each row's name, a check mark and, for one
 * still to pay for, a "pay" tag. The choice is kept on the episodes themselves (their selected
 * flag), and every change is told to the selection listener with the count and the price of the
 * chosen episodes that need paying.
 */
public class ProgramAdapter extends AbstractKGRecyclerAdapter<QueueItem<KGSong>> {

    private final LayoutInflater inflater;
    private ProgramSelectCallback selectionListener;

    public ProgramAdapter(DelegateFragment fragment) {
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    public void setSelectionListener(ProgramSelectCallback listener) {
        this.selectionListener = listener;
    }

    private static boolean isSelected(QueueItem<KGSong> item) {
        return item != null && item.getItem() != null && item.getItem().isSelected();
    }

    private static void setSelected(QueueItem<KGSong> item, boolean selected) {
        if (item != null && item.getItem() != null) {
            item.getItem().setSelected(selected);
        }
    }

    public void toggleItem(QueueItem<KGSong> item) {
        setSelected(item, !isSelected(item));
        onSelectionChanged();
    }

    public void selectAll() {
        for (QueueItem<KGSong> item : getDatas()) {
            setSelected(item, true);
        }
        onSelectionChanged();
    }

    public void clearSelection() {
        for (QueueItem<KGSong> item : getDatas()) {
            setSelected(item, false);
        }
        onSelectionChanged();
    }

    public void removeItem(QueueItem<KGSong> item) {
        removeData(item);
        onSelectionChanged();
    }

    /** The chosen episodes. */
    public List<QueueItem<KGSong>> getSelectedItems() {
        List<QueueItem<KGSong>> result = new ArrayList<>();
        for (QueueItem<KGSong> item : getDatas()) {
            if (isSelected(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** The chosen episodes that still need paying. */
    public List<QueueItem<KGSong>> getSelectedSongs() {
        return ItemInfo.buildTickets(getSelectedItems());
    }

    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    private void onSelectionChanged() {
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(getSelectedCount(), getDataCount(),
                    ItemInfo.totalPriceOf(getSelectedSongs()));
        }
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.program_select_item, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        holder.refresh(getItem(position), position);
    }

    static class ItemHolder extends KGRecyclerView.ViewHolder<QueueItem<KGSong>> {
        private final CheckBox checkBox;
        private final TextView nameView;
        private final View payTag;

        ItemHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.program_select_check);
            nameView = (TextView) itemView.findViewById(R.id.program_select_name);
            payTag = itemView.findViewById(R.id.program_select_pay);
        }

        @Override
        public void refresh(QueueItem<KGSong> item, int position) {
            super.refresh(item, position);
            KGSong song = item == null ? null : item.getItem();
            nameView.setText(song == null ? "" : song.getDisplayName());
            checkBox.setChecked(isSelected(item));
            payTag.setVisibility(ItemInfo.isPayable(item) ? View.VISIBLE : View.GONE);
        }
    }
}
