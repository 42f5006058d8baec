/*
 * Single-method click callback; BookMoreHolder calls it with the item it last bound.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter.contract;

public interface ItemListener<T> {

    void onItemClick(T data);

}
