/*
 * Callback that reports which payment option the user selected.
 */
package com.zaltatro.android.audiobook.detail.pay;

public interface PayItemListener {
    void onItemSelected(ItemInfo itemInfo);
}
