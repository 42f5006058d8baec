/*
 * Abstract room list adapter whose list type, white style and item listener setters do nothing;
 * RoomAdapter overrides all three.
 */
package com.zaltatro.ktv.android.kroom.adapter;

import android.content.Context;

import com.zaltatro.ktv.android.common.adapter.KtvBaseAdapter;

public abstract class BaseRoomAdapter<T> extends KtvBaseAdapter<T> {

    public BaseRoomAdapter(Context context) {
        super(context);
    }

    public void setListType(int listType) {

    }

    public void setWhiteStyle(boolean whiteStyle) {

    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {

    }

    public interface OnItemClickListener<T> {

        void onItemClick(T item);
    }
}
