package com.zaltatro.common.useraccount.utils;

/**
 * A listener told which item of a list was picked. Lists tell it through onSelect, onClick, call
 * or onResult; all of them arrive at onResult, which hands the item on to onItem unless a
 * listener takes it in onResult itself.
 */
public abstract class RequestItem<T> implements SelectCallback<T>, SongClickListener<T> {

    @Override
    public void onSelect(T item) {
        onResult(item);
    }

    @Override
    public void onClick(T item) {
        onResult(item);
    }

    public void call(T item) {
        onResult(item);
    }

    public void onResult(T item) {
        onItem(item);
    }

    public void onItem(Object item) {
    }
}
