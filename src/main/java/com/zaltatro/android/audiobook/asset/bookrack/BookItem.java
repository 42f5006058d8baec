package com.zaltatro.android.audiobook.asset.bookrack;

/**
 * A cell of the book rack's grid; its view type picks the holder that shows it.
 */
public interface BookItem {
    int getViewType();
}
