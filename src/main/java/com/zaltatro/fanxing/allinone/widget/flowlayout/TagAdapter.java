/*
 * Supplies the items and views for a tag layout. Subclasses build one view per position and can
 * mark positions as preselected through isPreChecked. The layout registers itself through
 * onAttached as the adapter's observer.
 */
package com.zaltatro.fanxing.allinone.widget.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;

public abstract class TagAdapter<T> {
    private List<T> data;

    private AdapterObserver observer;

    private HashSet<Integer> preCheckedList;

    /**
     * get view with data
     *
     * @return tag's view
     */
    abstract public View getView(FlowLayout parent, int position, T t);

    /**
     * override to preselect the tag at this position
     */
    public boolean isPreChecked(int position, T t) {
        return false;
    }

    void onAttached(AdapterObserver observer) {
        this.observer = observer;
    }

    HashSet<Integer> getPreCheckedList() {
        return preCheckedList;
    }

    public int getItemCount() {
        // A null list counts as zero items, so the layout builds no tags.
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    interface AdapterObserver {
    }

}
