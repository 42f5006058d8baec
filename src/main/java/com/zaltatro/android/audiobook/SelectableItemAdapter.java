package com.zaltatro.android.audiobook;

import com.zaltatro.android.netmusic.radio.entity.RadioItem;

import java.util.List;

/**
 * A grid row that shows one entry (the selected one) out of the list it belongs to: the entry is the row's value and
 * the list its partitions, so that the row knows its place among its siblings.
 */
public abstract class SelectableItemAdapter<T> implements RadioItem {

    private T value;

    private List<T> partitions;

    private int viewType;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /** The entry this row shows. */
    public T getSelected() {
        return value;
    }

    /** The same entry, as the row's data. */
    public T getRadioData() {
        return value;
    }

    public List<T> getPartitions() {
        return partitions;
    }

    public void setPartitions(List<T> partitions) {
        this.partitions = partitions;
    }

    /** The list the entry belongs to. */
    public List<T> getItems() {
        return partitions;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /** Three rows share the grid's width of 12 units. */
    @Override
    public int getSpanSize() {
        return 4;
    }
}
