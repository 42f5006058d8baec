/*
 * Generic callback with separate hooks for a plain item click and an item action.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter.contract;

public interface ItemCallback<T> {

    void onItemClick(T data);

    void onItemAction(T data);

}
