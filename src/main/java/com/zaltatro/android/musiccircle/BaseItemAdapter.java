/*
 * Base RecyclerView adapter whose subclasses must also expose the data object at each position.
 */
package com.zaltatro.android.musiccircle;

import android.support.v7.widget.RecyclerView;

public abstract class BaseItemAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    // 返回指定位置的数据
    public abstract Object getItem(int position);
}
