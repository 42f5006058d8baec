/*
 * Callback that passes the view type of the item a user picked.
 */
package com.zaltatro.android.audiobook.rec.callback;

public interface ItemSelectListener {

    void onItemSelected(int viewType);
}
