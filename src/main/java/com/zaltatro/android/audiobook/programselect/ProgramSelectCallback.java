package com.zaltatro.android.audiobook.programselect;

/** Hears each change of a program list's selection: how many are chosen, of how many, and their price. */
public interface ProgramSelectCallback {
    void onSelectionChanged(int count, int total, long totalPrice);
}
