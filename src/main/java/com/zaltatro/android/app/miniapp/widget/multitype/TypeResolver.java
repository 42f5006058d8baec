/*
 * Picks an integer type for an item from the item and its adapter position.
 */
package com.zaltatro.android.app.miniapp.widget.multitype;

/**
 * 加入类型标记
 */
public interface TypeResolver<T> {

    int getItemType(int position, T item);

}
