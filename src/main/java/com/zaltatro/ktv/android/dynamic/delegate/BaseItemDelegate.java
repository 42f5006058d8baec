package com.zaltatro.ktv.android.dynamic.delegate;

import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.adapter.KtvBaseAdapter;

/**
 * One kind of row of a K-song list (a feed's opus, a day task, a rank ...): it makes the row's
 * view, names the views the row looks up, and fills them for an item. The list's adapter
 * (itemSource) picks the delegate of each row by the row's type.
 */
public abstract class BaseItemDelegate<T> {

    protected final KtvBaseFragment fragment;
    /** The adapter whose rows this delegate shows. */
    protected final KtvBaseAdapter<T> itemSource;

    public BaseItemDelegate(KtvBaseFragment fragment, KtvBaseAdapter<T> itemSource) {
        this.fragment = fragment;
        this.itemSource = itemSource;
    }

    /** Makes a row's view; a delegate overrides this or createItemView. */
    public View inflateItemView(LayoutInflater inflater, T item) {
        return createItemView(inflater, item);
    }

    /** Makes a row's view, under the other name; a delegate overrides this or inflateItemView. */
    public View createItemView(LayoutInflater inflater, T item) {
        throw new UnsupportedOperationException(getClass().getName() + " makes no row view");
    }

    /** The ids of the row's views that bindView reads through the holder. */
    public abstract int[] getViewIds();

    /** Fills the row for the item at the position. */
    public abstract void bindView(ItemHolder holder, T item, int position);

    /** The list goes away: the delegate lets go of what it holds. */
    public void release() {
    }
}
