package com.zaltatro.android.common.adapter;

import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * A list adapter over data items of type T that tells, for each item, the row that shows it.
 */
public abstract class BaseDataAdapter<T> extends AbstractKGAdapter<T> {

    /** The row of each data item, in the order of getDatas(). */
    public abstract int[] getDataPositions();
}
